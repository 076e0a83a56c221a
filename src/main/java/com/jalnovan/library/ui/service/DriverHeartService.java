/*
 * Sends a location heartbeat over MQTT for the driver id passed in the "id" extra. Each start
 * stores that id, looks up the MQTT manager for it and restarts an AMap location client. Every
 * successful fix that arrives while the manager is connected is published as a JSON object with
 * lat, lon and mobile. Destroying the service stops both the manager and the location client. On
 * Android O and later it runs as a foreground service with its own notification.
 */
package com.jalnovan.library.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalnovan.library.utils.JalnoVanMqttManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverHeartService extends Service implements AMapLocationListener {
    public static final String PKG = "com.jalnovan.library.ui.service.DriverHeartService";
    private String mobile;
    private JalnoVanMqttManager mqttManager;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    public DriverHeartService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the extra is read because a service launched with
        // startForegroundService must call startForeground promptly, or the system stops the app.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForeground();
        }
        // Because of START_STICKY the system may restart the service with a null intent. In that
        // case mobile keeps whatever an earlier start in this instance stored. In a fresh instance
        // it stays null, so no heartbeat starts.
        if(intent!=null && intent.hasExtra("id")){
            mobile = intent.getStringExtra("id");
            Log.e("DriverHeartService,","DriverHeartService onStartCommand="+mobile);
        }
        if (!TextUtils.isEmpty(mobile)) {
            // The manager is looked up by the same id that JalnovanMQTTService passes in the
            // "id" extra.
            mqttManager = JalnoVanMqttManager.getInstance(mobile);
            // This runs on every start that has a non-empty id, so a repeated start replaces the
            // location client rather than adding a second one.
            initLocation();
        }

        return START_STICKY;
    }

    //定位
    private void initLocation() {
        // The previous client is torn down first so that only one client ever delivers fixes to
        // this listener.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Fixes come about every 60000 ms. A fix that fails, or arrives while the manager is
        // disconnected, produces no heartbeat, and nothing is queued for later.
        mLocationOption.setInterval(60000);//1分钟发送一次心跳
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        if (mqttManager != null) {
            mqttManager.stopManager();
        }

        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Log.e("DriverHeartService", amapLocation.getLatitude() + ";" + amapLocation.getLongitude());
                if (mqttManager != null && mqttManager.isConnected()) {
                    //已连接时发送心跳
                    JSONObject object = new JSONObject();
                    // Coordinates are sent as JSON strings, not numbers: a latitude of 31.23 is
                    // put as "31.23".
                    String lat = "" + amapLocation.getLatitude();
                    String lon = "" + amapLocation.getLongitude();
                    try {
                        object.put("lat", lat);
                        object.put("lon", lon);
                        object.put("mobile", mobile);
                        // Each heartbeat goes to the driverHeart_cp topic. The JSON text is built
                        // before sending, so a JSONException skips the send for that fix only.
                        mqttManager.sendWithThread("driverHeart_cp", object.toString(), "");
                        Log.e("sendWithThread",object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }


    /**
     * Creates the notification channel and promotes this service with notification id 4. That
     * differs from the 3 used by JalnovanMQTTService, so both services can be in the foreground at
     * once with separate notifications.
     */
    private void startForeground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("com.csps.heart",
                    "货运快车", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.csps.heart");
            Notification notification = mBuilder.build();

            startForeground(4, notification);

        }
    }


}
