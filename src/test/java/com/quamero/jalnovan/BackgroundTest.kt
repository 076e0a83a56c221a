/*
 * Drives the app's background work under Robolectric and checks its effects in the server store
 * reached through Host, in shadows and in files. The areas covered are an MQTT long connection to
 * a local broker, tracking through LocationSDKUtils and its alarms, the ALCT driver service,
 * location-point uploads, the reminder table, hot-fix patch delivery, the crash handler and the
 * customer-service receiver. Tests that need a session log in first. Because the app works
 * asynchronously, checks poll with Host.waitUntil.
 */
package com.quamero.jalnovan

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import com.express.mdp.Api
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.quamero.jalnovan.app.CrashHandler
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.interface_.PatchListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.UpLoadLocation
import com.quamero.jalnovan.logic.hotfix.HotFixManager
import com.quamero.jalnovan.service.AlarmIntentService
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.service.KeFuBroadcastReceiver
import com.quamero.jalnovan.service.TinkerResultService
import com.tencent.tinker.lib.service.TinkerPatchService
import com.quamero.jalnovan.ui.waybill.WaybillViewModel
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.AlctHelper
import com.quamero.jalnovan.utils.DigestUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.LocationSDKUtils
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Json
import java.io.File
import java.net.ServerSocket
import java.util.Properties
import androidx.appcompat.app.AppCompatActivity as Screen

/** The background parts: long connection, tracking, ALCT, location points, reminders, hot fix, crashes, KeFu notice. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Fixed driver mobile and waybill number; the store queries below filter on them.
     */
    private val mobile = "13900000901"
    private val waybillNo = "WB90000001"
    /**
     * store and app are getters, so each use fetches Host.server.store() and the application again
     * rather than keeping an earlier instance.
     */
    private val store get() = Host.server.store()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun login() = Host.login(mobile, "123456") as Screen

    /**
     * Reads the stored waybill row, turns it into a Gson tree through Json.tree and maps that tree
     * onto UWaybill.
     */
    private fun waybill(): UWaybill = Gson().fromJson(Json.tree(store.waybill(waybillNo)), UWaybill::class.java)

    private fun account() = WlhyAccount(account = "BG-SENDER", androidappid = "bg-app", androidappsecurecode = "bg-code", environment = "debug")

    /**
     * Matches report rows by waybill id and by an apiname that starts with "SDK2.0 " followed by
     * the operation, e.g. "SDK2.0 start(开始)".
     */
    private fun reports(api: String) = store.where("openApiReports") { Json.same(it, "waybillid", waybillNo) && Json.same(it, "apiname", "SDK2.0 $api") }

    /** Starts the services the app asked for, as the host would, until one of [cls] is found. */
    private fun startedService(cls: Class<*>): Intent? {
        // Drains Robolectric's queue of started services until an intent for cls turns up. Intents
        // for other services are consumed and dropped on the way, so a later call cannot find
        // them. If the wait times out, found stays null and the caller's !! fails.
        var found: Intent? = null
        Host.waitUntil { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found
    }

    @Test
    fun longConnectionRunsInForegroundSendsHeartbeatAndShowsPushedMessage() {
        // Binding port 0 lets the OS choose a free port. The socket closes at once, so the broker
        // can take that port.
        val port = ServerSocket(0).use { it.localPort }
        val broker = Server()
        // In-memory broker on loopback, with anonymous clients allowed, no persistence and no
        // websocket listener.
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1"); setProperty("port", "$port"); setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false"); setProperty("websocket_port", "disabled")
        }))
        // Points the app at this broker; the finally block clears the property again so other
        // tests are unaffected.
        System.setProperty("jalnovan.mqtt.url", "tcp://127.0.0.1:$port")
        val publisher = MqttClient("tcp://127.0.0.1:$port", "bg-test-publisher", MemoryPersistence())
        try {
            login()
            // Logging in asks for ConnectService. Robolectric does not start services by itself,
            // so the test runs it with the captured intent.
            val intent = startedService(ConnectService::class.java)!!
            val controller = Robolectric.buildService(ConnectService::class.java, intent).create().startCommand(0, 1)
            // lastForegroundNotification is set only if the service called startForeground.
            assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
            assertTrue(Host.waitUntil { store.where("heartbeats") { Json.same(it, "mobile", mobile) }.isNotEmpty() })

            publisher.connect()
            val manager = app.getSystemService(NotificationManager::class.java)
            fun shown() = shadowOf(manager).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "新运单提醒" }
            val json = """{"id":7,"title":"新运单提醒","msg":"您有一条新的运单","mobile":"$mobile","msgType":1}"""
            // The subscription follows the connection: publish until the service has subscribed.
            var last = 0L
            // Messages use QoS 1 and are not retained, so one sent before the service subscribes
            // is lost. The message is therefore resent at most every 500 ms, for up to 15 s, until
            // the 新运单提醒 notification appears.
            assertTrue(Host.waitUntil(15_000) {
                if (System.currentTimeMillis() - last > 500) {
                    publisher.publish(ConnectService.topic(mobile), json.toByteArray(), 1, false)
                    last = System.currentTimeMillis()
                }
                shown()
            })
            controller.destroy()
        } finally {
            // The publisher disconnects only if it is connected, since a failure before connect()
            // leaves it unconnected.
            if (publisher.isConnected) publisher.disconnect()
            broker.stopServer()
            System.clearProperty("jalnovan.mqtt.url")
        }
    }

    @Test
    fun trackingStartsSendsOnAlarmPausesRestartsAndStops() {
        val main = login()
        val w = waybill()
        val account = account()
        // The wait below needs both the SDK's tracked notes and the app's Repository to hold the
        // waybill.
        LocationSDKUtils.start(main, w, account)
        assertTrue(Host.waitUntil { waybillNo in LocationOpenApi.getTrackedNotes() && Repository.shippingNoteInfo.contains(waybillNo) })
        assertEquals("SDK start成功！", ShadowToast.getTextOfLatestToast())
        assertTrue(Host.waitUntil { reports("start(开始)").any { Json.same(it, "resultcode", "200") } })

        // The alarm the start set goes off: receiver -> AlarmIntentService -> send -> next alarm.
        val manager = app.getSystemService(AlarmManager::class.java)
        val alarms = shadowOf(manager)
        // The last scheduled alarm is taken as the one start set. Cancelling it before send()
        // empties the scheduled list, so the later isNotEmpty check passes only when the send path
        // has scheduled a new alarm.
        val alarm = alarms.scheduledAlarms.last().operation!!
        manager.cancel(alarm)
        alarm.send()
        // The sent PendingIntent leads to a request for AlarmIntentService, which the test then
        // runs with the captured intent.
        val sendIntent = startedService(AlarmIntentService::class.java)!!
        Robolectric.buildService(AlarmIntentService::class.java, sendIntent).create().startCommand(0, 1)
        assertTrue(Host.waitUntil { reports("send(发送定位)").isNotEmpty() })
        // The SDK's recorded send call must name both the plate and this waybill.
        assertTrue(LocationOpenApi.getRecordedCalls().any { it.startsWith("send car=苏E90001") && it.contains(waybillNo) })
        assertTrue(Host.waitUntil { alarms.scheduledAlarms.isNotEmpty() })

        // paused stays null until the SDK calls onSuccess; a failure leaves it null and the wait
        // below times out.
        var paused: List<ShippingNoteInfo>? = null
        LocationSDKUtils.pause(main, "[03]换手机", w, account, object : OnResultListener {
            override fun onFailure(code: String?, msg: String?) {}
            override fun onSuccess(list: MutableList<ShippingNoteInfo>?) { paused = list }
        })
        assertTrue(Host.waitUntil { paused != null })
        assertFalse(waybillNo in LocationOpenApi.getTrackedNotes())
        // Pausing takes the waybill off both the SDK's tracked notes and the Repository.
        assertFalse(Repository.shippingNoteInfo.contains(waybillNo))

        var restarted = false
        LocationSDKUtils.restart(main, "[02]换手机", w, account, object : OnResultListener {
            override fun onFailure(code: String?, msg: String?) {}
            override fun onSuccess(list: MutableList<ShippingNoteInfo>?) { restarted = true }
        })
        // After the restart, Repository.shippingNoteInfo is expected to hold the reason text
        // passed to restart, and the SDK tracks the waybill again.
        assertTrue(Host.waitUntil { restarted && Repository.shippingNoteInfo.contains("[02]换手机") })
        assertTrue(waybillNo in LocationOpenApi.getTrackedNotes())

        LocationSDKUtils.stop(main, "卸车操作", w, account)
        // The stop report's apiname joins the stop reason with the reason of the last restart, so
        // it is looked up as 卸车操作[02]换手机.
        assertTrue(Host.waitUntil { reports("卸车操作[02]换手机").isNotEmpty() })
        assertFalse(waybillNo in LocationOpenApi.getTrackedNotes())
        assertFalse(Repository.shippingNoteInfo.contains(waybillNo))

        // Without an app id the platform refuses the auth: nothing starts, the refusal is reported.
        LocationSDKUtils.start(main, w, account().apply { androidappid = "" })
        // The refused start uses a fresh account with an empty app id; the earlier account object
        // keeps its own id.
        assertTrue(Host.waitUntil { reports("auth(授权)").any { Json.same(it, "resultcode", "100001") } })
        assertFalse(waybillNo in LocationOpenApi.getTrackedNotes())
    }

    @Test
    fun alctLocationServiceStartsWithDriverCodeAndStops() {
        // Status defaults to -1 when the field is absent, so a missing status counts as not in
        // delivery.
        val inDelivery = Json.num(store.waybill(waybillNo), "status", -1) == 4L
        val main = login()
        val code = Json.str(store.driverByMobile(mobile), "identityno")
        // With a waybill in delivery the main screen starts the service itself; let that land first.
        if (inDelivery) assertTrue(Host.waitUntil { Api.getRunningDriverCode() == code })
        // Counted after the main screen's own start has landed, so only calls made by helper.start
        // raise the count.
        val starts = Api.getRecordedCalls().size
        val helper = AlctHelper(main)
        helper.start(901L)
        assertTrue(Host.waitUntil { Api.getRecordedCalls().size > starts && Api.getRunningDriverCode() == code })
        helper.stop()
        // The running code is checked right after stop, without any wait.
        assertNull(Api.getRunningDriverCode())

        // A driver without a certified identity gets no code, so no service starts.
        store.driverByMobile(mobile).addProperty("identityno", "")
        // With identityno cleared in the stored driver row, the next start finds no code. The
        // finally block restores the code even when an assertion fails.
        try {
            val calls = Api.getRecordedCalls().size
            helper.start(901L)
            // Nothing is expected to happen, so this is a plain 1.5 s pause before checking that
            // no call was recorded.
            Host.waitUntil(1_500) { false }
            assertEquals(calls, Api.getRecordedCalls().size)
            assertNull(Api.getRunningDriverCode())
        } finally {
            store.driverByMobile(mobile).addProperty("identityno", code)
        }
    }

    @Test
    fun locationPointIsUploadedAtEachStateAndNotWithoutFix() {
        val main = login()
        val upload = UpLoadLocation(main)
        fun points() = store.where("locationPoints") { Json.same(it, "waybillId", waybillNo) }
        // Counted first, so points left by earlier uploads for this waybill do not disturb the
        // count.
        val before = points().size
        // One upload per state 1..5, each expected to add exactly one point.
        for (state in 1..5) upload.upLoad(waybillNo, state)
        assertTrue(Host.waitUntil { points().size == before + 5 })
        // Sorting by the state string orders the single-digit states 1..5 correctly, so the
        // remarks line up with states 1 to 5.
        val remarks = points().drop(before).sortedBy { Json.str(it, "state") }.map { Json.str(it, "remarks") }
        assertEquals(listOf("接单", "配送", "送达", "卸货照", "回单照"), remarks)
        assertEquals("Android", Json.str(points().last(), "system"))

        // amap.errorCode makes the location fix fail, so the state-2 upload must add no point
        // within 1.5 s. The property is cleared again in finally.
        System.setProperty("amap.errorCode", "12")
        try {
            upload.upLoad(waybillNo, 2)
            Host.waitUntil(1_500) { false }
            assertEquals(before + 5, points().size)
        } finally {
            System.clearProperty("amap.errorCode")
        }
    }

    /** The driver's reminder row (waybill and destination city) as the app's database holds it. */
    private fun remind(): List<String>? = runCatching {
        // runCatching turns a missing database file or table into null, the same result as no
        // matching row. Only the first row is read.
        SQLiteDatabase.openDatabase(app.getDatabasePath("hykc.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select waybillId, tocity from WAYBILL_REMIND where driverMobile=?", arrayOf(mobile)).use { c ->
                if (c.moveToFirst()) listOf(c.getString(0), c.getString(1)) else null
            }
        }
    }.getOrNull()

    @Test
    fun waybillReminderIsKeptAtPickupAndRemovedAtUnload() {
        val w = waybill()
        val model = WaybillViewModel()
        // The ViewModel is built directly, without a screen. The row appears asynchronously, hence
        // the waits.
        model.addWaybillRemind(w)
        assertTrue(Host.waitUntil { remind() != null })
        assertEquals(listOf(waybillNo, "杭州市"), remind())
        model.delWaybillRemind(w)
        assertTrue(Host.waitUntil { remind() == null })
    }

    @Test
    fun offeredPatchIsQueriedDownloadedCheckedHandedOverAndReported() {
        // Reading Host.server by itself puts the server in place before offer writes into its
        // store.
        Host.server
        // Inserts an active offer (status 1) for the running app's version name, with the bytes
        // served through store.putFile and the given hash. The row is returned so the test can
        // later withdraw it by setting status 0.
        fun offer(uid: String, version: Int, bytes: ByteArray, hash: String) = JsonObject().apply {
            addProperty("appUid", "YOUR_APP_UID"); addProperty("uid", uid); addProperty("patchVersion", version)
            addProperty("versionName", APKVersionCodeUtils.getVerName(app)); addProperty("status", 1)
            addProperty("downloadUrl", store.putFile("$uid.apk", "application/octet-stream", bytes))
            addProperty("fileHash", hash)
        }.also { store.insert("hotfixPatches", it) }
        val bytes = "bg patch v1".toByteArray()
        // first carries the MD5 hex of its own bytes, so its download passes the hash check.
        val first = offer("bg-patch-1", 1, bytes, DigestUtils.md5DigestAsHex(bytes))
        var second: JsonObject? = null
        // planted.apk sits in the patch cache folder for this version name. The last step uses it
        // to show that an unverified cached file is refused.
        val planted = File(FileUtil.appExternalFilesDir, APKVersionCodeUtils.getVerName(app) + "/unknown_version/planted.apk")
        val events = mutableListOf<String>()
        // The listener is set before login, so the query from MainActivity's delayed SDK start is
        // recorded. Each callback appends a tag, and a successful download records the file's
        // text.
        HotFixManager.setPatchListener(object : PatchListener {
            override fun onQuerySuccess() { events += "query" }
            override fun onQueryFailure(e: Throwable?) { events += "queryFailure" }
            override fun onDownloadSuccess(path: String?) { events += "download:" + File(path!!).readText() }
            override fun onDownloadFailure(e: Throwable?) { events += "downloadFailure:${e?.message}" }
            override fun onLoadSuccess() { events += "load" }
            override fun onLoadFailure(error: String?) { events += "loadFailure" }
            override fun onPatchSuccess() { events += "patch" }
            override fun onPatchFailure(error: String?) { events += "patchFailure" }
        })
        try {
            // MainActivity's delayed SDK start installs Tinker, joins it to HotFixManager and queries.
            login()
            assertTrue(Host.waitUntil { "download:bg patch v1" in events })
            // Repository.patchUid names the patch that was downloaded and handed over.
            assertEquals("bg-patch-1", Repository.patchUid)
            // Tinker's patch service runs as the host would; these bytes are no Tinker patch, so the
            // result service gets a failure and HotFixManager reports it.
            val patching = startedService(TinkerPatchService::class.java)!!
            Robolectric.buildService(TinkerPatchService::class.java, patching).create().startCommand(0, 1)
            val result = startedService(TinkerResultService::class.java)!!
            Robolectric.buildService(TinkerResultService::class.java, result).create().startCommand(0, 1)
            assertTrue(Host.waitUntil { "patchFailure" in events })
            assertTrue(Host.waitUntil {
                store.where("hotfixReports") { Json.same(it, "patchUid", "bg-patch-1") && Json.same(it, "errorCode", "PatchResult-E1") }.isNotEmpty()
            })

            // A newer patch whose bytes do not match its hash is not handed over.
            first.addProperty("status", 0)
            // With the first offer withdrawn, the second is the only active one. Its hash is taken
            // from other text, so its download must fail the check.
            second = offer("bg-patch-2", 2, "bg patch v2".toByteArray(), DigestUtils.md5DigestAsHex("other"))
            HotFixManager.queryPatch()
            assertTrue(Host.waitUntil { "downloadFailure:download patch's hash is wrong" in events })
            // There is still exactly one successful download: the second patch never got past the
            // hash check.
            assertEquals(1, events.count { it.startsWith("download:") })

            // A file put into the patch cache by anyone else is not loaded unchecked: the query runs and refuses it.
            planted.parentFile!!.mkdirs()
            planted.writeText("planted patch")
            HotFixManager.queryPatch()
            assertTrue(Host.waitUntil { "downloadFailure:cache patch's hash is wrong" in events })
            assertFalse("download:planted patch" in events)
        } finally {
            // Both offers are withdrawn and the planted file removed even on failure, so later
            // queries do not pick them up.
            first.addProperty("status", 0)
            second?.addProperty("status", 0)
            planted.delete()
        }
    }

    @Test
    fun uncaughtExceptionIsRecordedInCrashFolder() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The app installs CrashHandler as the default handler. The test calls it directly with an
        // unstarted thread instead of crashing a real one.
        assertTrue(handler is CrashHandler)
        handler!!.uncaughtException(Thread("bg-worker"), IllegalStateException("bg crash"))
        // listFiles() is null when the crash folder does not exist, so the !! fails the test if
        // nothing was written.
        val logs = File(app.filesDir, "crash").listFiles()!!.map { it.readText() }
        assertTrue(logs.any { it.contains("thread=bg-worker") && it.contains("IllegalStateException: bg crash") })
    }

    @Test
    fun kefuNoticeIsAnnouncedAndEmptyBroadcastIgnored() {
        // A null intent must be ignored without a toast; this assumes no toast was shown earlier
        // in the test.
        KeFuBroadcastReceiver().onReceive(app, null)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Sends an explicit broadcast carrying eventName and jsonTicket. The wait gives up after 1
        // s either way, and the assertion then expects the toast text KeFuBroadcastReceiver.
        app.sendBroadcast(Intent(app, KeFuBroadcastReceiver::class.java)
            .putExtra("eventName", "ticket_reply").putExtra("jsonTicket", "{\"id\":1}"))
        Host.waitUntil(1_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("KeFuBroadcastReceiver", ShadowToast.getTextOfLatestToast())
    }
}
