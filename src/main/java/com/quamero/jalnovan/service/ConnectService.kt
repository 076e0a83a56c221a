/*
 * 长连接保活服务. Started as a foreground service once the driver is certified (MainActivity,
 * MyInfoFragment) and stopped on logout or exit (BaseActivity, LoginActivity, SettingActivity).
 * It keeps an MQTT connection (paho mqttv3) to the broker named by the setting jalnovan.mqtt.url
 * (password jalnovan.mqtt.pwd, the same settings as the library's Cons), subscribed to the driver's
 * topic "<mobile>-CP-MQ" (the topic the library's JalnoVanMqttManager uses). Every message on it is a
 * NotifiEntity as JSON and is shown with NewMessageNotification.notify. Every location fix (one a
 * minute) sends the heartbeat {lat, lon, mobile} through Repository.driverHeart (thirdparty/lmg/driverHa).
 */
package com.quamero.jalnovan.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.NotifiEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.NewMessageNotification
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class ConnectService : LifecycleService(), AMapLocationListener {

    companion object {
        private const val TAG = "ConnectService"
        private const val CHANNEL_ID = "hykc_connect"
        private const val NOTIFY_ID = 1
        /** 心跳间隔（每次定位回调发送一次心跳） */
        const val HEART_INTERVAL = 60000L
        /** 连接失败或断开后重连的间隔 */
        const val RECONNECT_DELAY = 5000L

        val MQTT_URL: String get() = System.getProperty("jalnovan.mqtt.url", "tcp://127.0.0.1:1883")!!
        val MQTT_PWD: String get() = System.getProperty("jalnovan.mqtt.pwd", "")!!

        /** 司机的消息主题 */
        fun topic(mobile: String) = "$mobile-CP-MQ"
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var mqttClient: MqttAsyncClient? = null
    private var locationClient: AMapLocationClient? = null
    private var mobile = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // startForegroundService requires startForeground within a few seconds.
        startForeground()
        mobile = Repository.getUserInfo().mobile
        if (mqttClient == null && mobile.isNotEmpty()) {
            try {
                mqttClient = MqttAsyncClient(MQTT_URL, mobile, MemoryPersistence()).apply { setCallback(callback) }
                connect()
            } catch (e: Exception) {
                LogUtil.e(TAG, "mqtt client: $e")
            }
        }
        if (locationClient == null) {
            locationClient = AMapLocationClient(applicationContext).apply {
                setLocationOption(AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    interval = HEART_INTERVAL
                })
                setLocationListener(this@ConnectService)
                startLocation()
            }
        }
        return START_STICKY
    }

    private fun connect() {
        val client = mqttClient ?: return
        if (client.isConnected) return
        val options = MqttConnectOptions().apply {
            // A clean session drops the subscription with the connection: subscribe on every connect.
            isCleanSession = true
            userName = mobile
            password = MQTT_PWD.toCharArray()
            connectionTimeout = 10
            keepAliveInterval = 20
        }
        try {
            client.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    try {
                        client.subscribe(topic(mobile), 1)
                    } catch (e: MqttException) {
                        LogUtil.e(TAG, "subscribe: $e")
                    }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtil.e(TAG, "connect failed: $exception")
                    mainHandler.postDelayed({ connect() }, RECONNECT_DELAY)
                }
            })
        } catch (e: MqttException) {
            LogUtil.e(TAG, "connect: $e")
        }
    }

    private val callback = object : MqttCallback {
        override fun connectionLost(cause: Throwable?) {
            LogUtil.e(TAG, "connectionLost: $cause")
            mainHandler.postDelayed({ connect() }, RECONNECT_DELAY)
        }

        override fun messageArrived(topic: String?, message: MqttMessage) {
            val json = String(message.payload, Charsets.UTF_8)
            LogUtil.d(TAG, "messageArrived $topic: $json")
            val entity = try {
                Gson().fromJson(json, NotifiEntity::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: return
            mainHandler.post { NewMessageNotification.notify(this@ConnectService, entity) }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null || location.errorCode != 0 || mobile.isEmpty()) return
        val headers = mapOf("Authorization" to "bearer ${Repository.getToken()}")
        val map = mapOf(
            "lat" to location.latitude.toString(),
            "lon" to location.longitude.toString(),
            "mobile" to mobile
        )
        val liveData = Repository.driverHeart(RequestEntity(headers, map))
        liveData.observe(this, object : Observer<Result<ResponseEntity<String>>> {
            override fun onChanged(result: Result<ResponseEntity<String>>) {
                liveData.removeObserver(this)
                LogUtil.d(TAG, "driverHeart $result")
            }
        })
    }

    private fun startForeground() {
        val appName = getString(R.string.app_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_hykc_launcher)
            .setContentTitle(appName)
            .setContentText("正在接收新消息")
            .build()
        startForeground(NOTIFY_ID, notification)
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        locationClient?.stopLocation()
        locationClient?.unRegisterLocationListener(this)
        locationClient?.onDestroy()
        locationClient = null
        mqttClient?.let { client ->
            mqttClient = null
            try {
                if (client.isConnected) client.disconnectForcibly(0, 1000)
                client.close()
            } catch (e: MqttException) {
                LogUtil.e(TAG, "close: $e")
            }
        }
        mainHandler.removeCallbacksAndMessages(null)
        stopForeground(true)
        super.onDestroy()
    }
}
