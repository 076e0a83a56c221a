/*
 * Keeps an MQTT connection open for the id passed in the "id" extra and turns incoming JSON
 * commands into waybill actions. The first start with a non-empty id looks up the manager,
 * installs the message listener, connects and launches DriverHeartService with the same id. Each
 * message is dispatched by its "type" field: "0" is echoed back, "1" and "2" run a pickup or
 * unload through JalnoVanAlctManager, and "3" downloads photos on worker threads and uploads them.
 * The alct manager reports back through onSuccess and onError, which publish a status JSON over
 * the same connection. onDestroy stops the connection and the heart service.
 */
package com.jalnovan.library.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.beltara.mdp.model.Image;
import com.beltara.mdp.model.Location;
import com.jalnovan.library.api.Cons;
import com.jalnovan.library.entity.CspsWaybill;
import com.jalnovan.library.utils.JalnoVanAlctManager;
import com.jalnovan.library.utils.JalnoVanMqttManager;
import com.jalnovan.library.utils.JalnoVanServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class JalnovanMQTTService extends Service  implements JalnoVanAlctManager.OnAlctResultListener {
    public static final String PKG = "com.jalnovan.library.ui.service.JalnovanMQTTService";
    private JalnoVanMqttManager manager = null;
    /**
     * Holds the driver id from the latest start that carried one. startManager uses it only for
     * the first connection.
     */
    String managerId = null;

    private JalnoVanAlctManager alctManager =null;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForeground();
        }
        if(intent !=null && intent.hasExtra("id")){
           managerId = intent.getStringExtra("id");
        }
        // The alct manager is created once per service instance, with this service as its
        // listener. All pickup, unload and upload results therefore return to onSuccess and
        // onError here.
        if(alctManager==null){
            alctManager = JalnoVanAlctManager.newInstance(this);
            alctManager.setOnAlctResultListener(this);
        }

       // This is called on every start. Once manager is set it does nothing, so later starts
       // neither reconnect nor relaunch the heart service. A start without an id leaves things
       // idle until a start with an id arrives.
       startManager();


        return START_STICKY;
    }



    //开启连接
    private void startManager() {
        Log.e("startManager", "startManager JalnovanMQTTService");
        if (manager == null && !TextUtils.isEmpty(managerId)) {
            Log.e("startManager", "startManager JalnovanMQTTService id=" + managerId);
            manager = JalnoVanMqttManager.getInstance(managerId);
            manager.setOnMessageArrivedListener(new MyMsgArrivedListener());
            manager.startManager();
            Intent intent = new Intent(this, DriverHeartService.class);
            // The id extra is added and the heart service started only when JalnoVanServiceUtils
            // reports it is not running, so a running heart service keeps the id it started with.
            if (!JalnoVanServiceUtils.isServiceWork(this, DriverHeartService.PKG)) {
                intent.putExtra("id",managerId);
                // On O and later the heart service is started as a foreground service. Its own
                // onStartCommand calls startForeground to meet that requirement.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    startForegroundService(intent);
                }else {
                    startService(intent);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e("stopManager", "stopManager");
        if (manager != null) {
            manager.stopManager();
        }
        // The heart service is stopped whether or not this instance started it.
        Intent intent = new Intent(this,DriverHeartService.class);
        stopService(intent);
        super.onDestroy();
    }

    class MyMsgArrivedListener implements JalnoVanMqttManager.OnMessageArrivedListener {

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                // Any failure here is caught at the end and only printed: bad JSON, a missing
                // "type" or a missing required field. No action is taken and no error reply is
                // sent.
                String jsonMsg = new String(mqttMessage.getPayload(), "utf-8");
                Log.e("topic", "topic===" + topic + ";msg==" + jsonMsg);
                JSONObject object = new JSONObject(jsonMsg);
                // Types other than "0" to "3" are ignored.
                String type = object.getString("type");
                if (type.equals("0")) {//对车
                    // Sends the received text back unchanged. It uses the two-argument
                    // sendWithThread, not the topic form that DriverHeartService uses.
                    manager.sendWithThread(jsonMsg, "");//将收到的消息原样发回
                } else if (type.equals("1")) {//提货
                            // The six fields are read with getString, so each must be present.
                            // Pickup builds its location from the from coordinates, while unload
                            // (type 2) uses the to coordinates.
                            CspsWaybill waybill = new CspsWaybill();
                            waybill.setId(object.getString("waybillId"));
                            waybill.setAlctCode(object.getString("alctCode"));
                            waybill.setFromLat(object.getString("fromlat"));
                            waybill.setFromLong(object.getString("fromlong"));
                            waybill.setToLat(object.getString("tolat"));
                            waybill.setToLong(object.getString("tolong"));

                    Location location = alctManager.getLocation(waybill.getFromLat(),waybill.getFromLong());
                            alctManager.alctPickup(waybill,location);

                } else if (type.equals("2")) {//卸货
                        CspsWaybill waybill = new CspsWaybill();
                        waybill.setId(object.getString("waybillId"));
                        waybill.setAlctCode(object.getString("alctCode"));
                        waybill.setFromLat(object.getString("fromlat"));
                        waybill.setFromLong(object.getString("fromlong"));
                        waybill.setToLat(object.getString("tolat"));
                        waybill.setToLong(object.getString("tolong"));
                        Location location = alctManager.getLocation(waybill.getToLat(),waybill.getToLong());
                        alctManager.alctUnLoad(waybill,location);
                } else if (type.equals("3")) {//卸货照与回单照
                    CspsWaybill waybill = new CspsWaybill();
                    waybill.setId(object.getString("waybillId"));
                    waybill.setAlctCode(object.getString("alctCode"));
                    waybill.setFromLat(object.getString("fromlat"));
                    waybill.setFromLong(object.getString("fromlong"));
                    waybill.setToLat(object.getString("tolat"));
                    waybill.setToLong(object.getString("tolong"));
                    // Type 3 also requires toPlaceName, which is passed with the to coordinates
                    // into each image.
                    waybill.setToPlaceName(object.getString("toPlaceName"));

                    // Each photo is optional: an absent or empty URL skips it. A relative path
                    // such as "/img/a.jpg" is appended to the web-service base URL. The unload
                    // photo is tagged "1" and the receipt photo "2" for BitmapThread. Both
                    // downloads share one waybill object and may run at the same time.
                    if(object.has("unloadURL")){
                        String strUrl = object.getString("unloadURL");
                        if(!TextUtils.isEmpty(strUrl)){
                            String url =Cons.INSTANCE.getWEBSERVICE_URL()+strUrl;
                            downloadImg(waybill,url,"1");
                        }
                    }
                    if(object.has("receiptURL")){
                        String strUrl = object.getString("receiptURL");
                        if(!TextUtils.isEmpty(strUrl)){
                            String url =Cons.INSTANCE.getWEBSERVICE_URL()+strUrl;
                            downloadImg(waybill,url,"2");
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the alct result code to the reply. Code 3 gives type "1" and 7 gives type "2". Code 11
     * gives type "3" with picType "1", and 13 gives type "3" with picType "2". Any other code
     * sends nothing. Every reply carries isSuccess "Y", a fixed message and the waybill id.
     */
    @Override
    public void onSuccess(int TYPE, CspsWaybill waybill) {
        try {
            JSONObject object = new JSONObject();
            if (TYPE == 3) {//提货
                object.put("type", "1");
                object.put("isSuccess", "Y");
                object.put("result", "提货成功！");
                object.put("waybillId", waybill.getId());
                manager.sendWithThread(object.toString(), "");
            } else if (TYPE == 7) {//卸货
                object.put("type", "2");
                object.put("isSuccess", "Y");
                object.put("result", "卸货成功！");
                object.put("waybillId", waybill.getId());
                manager.sendWithThread(object.toString(), "");
            }else if (TYPE == 11) {//卸货照

                    object.put("type", "3");
                    object.put("isSuccess", "Y");
                    object.put("result", "卸货照上传成功！");
                    object.put("waybillId", waybill.getId());
                    object.put("picType", "1");
                    manager.sendWithThread(object.toString(), "");

            }  else if (TYPE == 13){//回单照
                object.put("type", "3");
                object.put("isSuccess", "Y");
                object.put("result", "回单照上传成功！");
                object.put("waybillId", waybill.getId());
                object.put("picType", "2");
                manager.sendWithThread(object.toString(), "");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Mirrors onSuccess with the same code mapping, but sets isSuccess to "N" and appends errMsg
     * after the fixed failure text.
     */
    @Override
    public void onError(int TYPE, CspsWaybill waybill, String errMsg) {
        try {
            JSONObject object = new JSONObject();
            if (TYPE == 3) {//提货
                object.put("type", "1");
                object.put("isSuccess", "N");
                object.put("result", "提货失败！原因："+errMsg);
                object.put("waybillId", waybill.getId());
                manager.sendWithThread(object.toString(), "");
            } else if (TYPE == 7) {//卸货
                object.put("type", "2");
                object.put("isSuccess", "N");
                object.put("result", "卸货失败！原因："+errMsg);
                object.put("waybillId", waybill.getId());
                manager.sendWithThread(object.toString(), "");
            }else if (TYPE == 11) {//卸货照

                    object.put("type", "3");
                    object.put("isSuccess", "N");
                    object.put("result", "卸货照上传失败！原因："+errMsg);
                    object.put("waybillId", waybill.getId());
                    object.put("picType", "1");
                    manager.sendWithThread(object.toString(), "");

            } else if (TYPE == 13){//回单照
                object.put("type", "3");
                object.put("isSuccess", "N");
                object.put("result", "回单照上传失败！原因："+errMsg);
                object.put("waybillId", waybill.getId());
                object.put("picType", "2");
                manager.sendWithThread(object.toString(), "");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 利用系统API HttpUrlConnection类下载图片
     */
    public void downloadImg(CspsWaybill waybill,String imgUrl,String type) {
        // Each call starts a new thread with no pooling. The only result is the later alct
        // callback, and a failed download reports nothing.
        new BitmapThread(imgUrl,type,waybill).start();
    }

    /**
     * Downloads one photo, re-encodes it and hands it to the alct manager from this worker thread.
     * Type "1" goes to the unload-photo upload and "2" to the receipt upload; any other value
     * downloads and discards.
     */
    class BitmapThread extends Thread {
        private String bitmapUrl = null;

        private String type;


        private CspsWaybill uWaybill;


        BitmapThread(String bitmapUrl,String type,CspsWaybill uWaybill) {
            this.bitmapUrl = bitmapUrl;
            this.type = type;

            this.uWaybill = uWaybill;

        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            Bitmap bitmap = null;     //利用HttpUrlConnection对象获取网络图片的二进制信息
            try {

                URL url = new URL(bitmapUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();     //获取连接
                httpURLConnection.setConnectTimeout(5000);     //超时时间为5000ms
                httpURLConnection.setRequestMethod("GET");     //使用GET方法访问网络
                // A status other than 200, or data that BitmapFactory cannot decode, leaves bitmap
                // null. Nothing is then uploaded and no error reply is sent.
                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();         //获取输入流
                    bitmap= BitmapFactory.decodeStream(inputStream);     }

               
                if (bitmap != null) {
                    if("1".equals(type)){
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The photo is re-encoded as JPEG at quality 100, then as Base64 with
                        // DEFAULT flags, which wraps the text into lines. The same string goes to
                        // both getImage and the upload call.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] datas = baos.toByteArray();
                        String pickupPic = Base64.encodeToString(datas, Base64.DEFAULT);
                        //将照片与坐标合并
                        Image uImg = alctManager.getImage(pickupPic,"unload",uWaybill.getToLat(),uWaybill.getToLong(),uWaybill.getToPlaceName());

                        alctManager.uploadUnloadImage(uWaybill,pickupPic,uImg);

                    }else if("2".equals(type)) {

                           ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] datas = baos.toByteArray();
                            String image = new String(Base64.encode(datas, Base64.DEFAULT));
                            image = image.replaceAll(" ", "");
                            //将照片与坐标合并
                            Image uImg = alctManager.getImage(image,"unload",uWaybill.getToLat(),uWaybill.getToLong(),uWaybill.getToPlaceName());

                         alctManager.uploadPODImage(uWaybill,image,uImg);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is disconnected before the stream is closed. A failure to close
                // is only printed.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Works as in DriverHeartService but uses its own channel and notification id 3.
     */
    private void startForeground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("com.csps.mqtt",
                    "货运快车", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.csps.mqtt");
            Notification notification = mBuilder.build();

            startForeground(3, notification);

        }
    }




}
