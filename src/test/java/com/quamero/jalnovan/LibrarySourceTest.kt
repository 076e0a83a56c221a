/*
 * Exercises the library's freight-source screens, its MQTT link, its ALCT registration and the
 * service chat under Robolectric, against the test server's store, an in-process MQTT broker, and
 * the recorded-call lists of MDPLocationCollectionManager and ChatClient. Map tests open the
 * source tab and advance the paused main looper past the radar scan. They then tap the map at a
 * source's projected screen point, and list tests instead find rows by waybill id in the adapter's
 * data. Every grab goes through chooseFirstCar on a SelectCarDialogView fragment. MQTT tests
 * create a Watch before starting the main screen, which starts the broker and sets its address.
 * They then start the two services the screen asked for by hand.
 */
package com.quamero.jalnovan

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.beltara.mdp.MDPLocationCollectionManager
import com.beltara.mdp.dao.TokenDao
import com.beltara.mdp.dao.TokenUtil
import com.beltara.mdp.exception.UnauthorizedException
import com.flyco.tablayout.CommonTabLayout
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.jalnovan.library.R
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.ui.activity.CheckGoodsDetailsActivity
import com.jalnovan.library.ui.activity.JalnoVanChatActivity
import com.jalnovan.library.ui.activity.JalnoVanMainActivity
import com.jalnovan.library.ui.activity.JalnoVanSourceListActivity
import com.jalnovan.library.ui.adapter.JalnoVanSourceAdapter
import com.jalnovan.library.ui.fragment.JalnoVanMyInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanSourceFragment
import com.jalnovan.library.ui.fragment.JalnoVanSourceMapFragment
import com.jalnovan.library.ui.service.DriverHeartService
import com.jalnovan.library.ui.service.JalnovanMQTTService
import com.jalnovan.library.utils.JalnoVanMqttManager
import com.jalnovan.library.utils.SPreference
import com.quamero.jalnovan.activity.LoginActivity
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Json
import java.net.ServerSocket
import java.time.Duration
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList

/** The library's sources (on the map, in a list, grabbing one), its MQTT link, ALCT registration and service chat. */
@RunWith(RobolectricTestRunner::class)
class LibrarySourceTest {
    /**
     * Read through a getter, so each access returns Host.server's current store.
     */
    private val store get() = Host.server.store()
    /**
     * The Robolectric application, used for shadows, the ALCT token store and started-service
     * checks.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Each test is a new app process: ARouter's static state goes, and the IM session of the last one. */
    @Before
    fun freshProcess() {
        Host.freshRouter()
        // The IM client keeps its login across tests in the same JVM, so it is logged out before
        // each one.
        ChatClient.getInstance().logout(false, null)
    }

    private fun start(mobile: String): JalnoVanMainActivity = Launcher.startLibrary(mobile, "123456")

    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    private fun toast(text: String) = assertTrue("$text / ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { ShadowToast.getTextOfLatestToast() == text })

    /**
     * The CommonTabLayout's first child holds the tab views in order; index 1 is the source tab
     * used below.
     */
    private fun tab(main: JalnoVanMainActivity, index: Int) =
        (main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()

    /** Lets [ms] of the clock pass on the main looper (the radar's scan, the heartbeat interval). */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Picks the first car of the car dialog [fm] shows. */
    private fun chooseFirstCar(fm: FragmentManager) {
        // Waits for the dialog fragment to have a view. Its root's second child is the car list,
        // and clicking position 0 picks the first car.
        assertTrue(Host.waitUntil { fm.findFragmentByTag("SelectCarDialogView")?.view != null })
        val list = (fm.findFragmentByTag("SelectCarDialogView")!!.requireView() as ViewGroup).getChildAt(1) as ListView
        list.performItemClick(list, 0, 0)
    }

    // ---- sources on the map ----

    /** The source tab, once its radar scan has ended and the location fix placed the map. */
    private fun sourceMap(main: JalnoVanMainActivity): JalnoVanSourceMapFragment {
        tab(main, 1)
        // Four seconds of looper time cover the radar scan, so the map is in place before any tap.
        pass(4_000)
        return main.fragment()
    }

    /**
     * A single ACTION_UP at (x, y) counts as a tap for the map, and the event is recycled once the
     * map has handled it.
     */
    private fun tap(map: MapView, x: Float, y: Float) =
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0).also { map.onTouchEvent(it) }.recycle()

    /** Taps the map where a source lies until its marker is there (the search answers first) and it shows. */
    private fun pick(map: JalnoVanSourceMapFragment, lat: Double, lon: Double, goods: String): View {
        val root = map.requireView()
        val mapView = root.findViewById<MapView>(R.id.mapView)
        assertTrue(Host.waitUntil {
            // The position is projected again on every poll, because the camera may still move
            // after the fix. The tap repeats until the bottom panel is visible and names the
            // expected goods.
            val p = mapView.map.projection.toScreenLocation(LatLng(lat, lon))
            tap(mapView, p.x.toFloat(), p.y.toFloat())
            text(root, R.id.tv_hwmc) == goods && root.findViewById<View>(R.id.layout_bottom).visibility == View.VISIBLE
        })
        return root
    }

    @Test
    fun sourceOnTheMapIsShownInDetailAndGrabbedWithAChosenCar() {
        val main = start("17700000401")
        val map = sourceMap(main)
        // The source at these coordinates is LWB400001, as the store check after the grab
        // confirms.
        val root = pick(map, 30.02, 120.03, "水泥")
        assertEquals("杭州市-余杭区", text(root, R.id.tv_start_addr))
        assertEquals("上海市-浦东新区", text(root, R.id.tv_end_addr))
        assertEquals("900", text(root, R.id.tv_price))

        root.findViewById<View>(R.id.tv_xq).performClick()
        val details = Host.next(main) as CheckGoodsDetailsActivity
        assertTrue(Host.texts(details.window.decorView).containsAll(listOf("LWB400001", "抢单", "水泥", "钱发货", "900 元")))
        // A waybill without destination addresses: the screen says so, and confirming only closes it.
        val bare = (details.intent.getSerializableExtra("entity") as CspsWaybill).apply { cspsWaybillDestinationList.clear() }
        val empty = Host.launch(CheckGoodsDetailsActivity::class.java, Intent(details.intent).putExtra("entity", bare))
        assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { Host.texts(it.window!!.decorView).contains("运单信息收货地址为空！") } == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the alert finishes that screen within two seconds.
        assertTrue(Host.waitUntil(2_000) { empty.isFinishing })
        // The login token is still present, so the empty-address alert does not log the driver
        // out.
        assertFalse(SPreference.getInstance(empty).token.isNullOrEmpty())

        // The menu button grabs the picked source once a car is chosen.
        root.findViewById<View>(R.id.tv_menu).performClick()
        chooseFirstCar(map.childFragmentManager)
        toast("抢单成功！")
        val w = store.find("libWaybills", "id", "LWB400001")
        assertEquals("17401", Json.str(w, "driverId"))
        // The chosen car is the first one in the dialog, id 17410.
        assertEquals("17410", Json.str(w, "chooseCarId"))
        // After a successful grab, the bottom panel hides.
        assertEquals(View.GONE, root.findViewById<View>(R.id.layout_bottom).visibility)
    }

    @Test
    fun mapActionsNeedAPickedSourceAndADriverWithACar() {
        val main = start("17700000404")
        val map = sourceMap(main)
        val root = map.requireView()
        // All toasts so far are counted, not just the latest, because the same text is expected
        // twice.
        fun emptyPicks() = Host.toasts().count { it == "运单信息为空！" }
        // Nothing has been picked yet, so the grab is refused with the empty-pick toast.
        root.findViewById<View>(R.id.tv_menu).performClick()
        assertEquals(1, emptyPicks())

        pick(map, 29.98, 120.05, "纸浆")
        // A tap in the map's corner, away from every source, clears the pick and hides the panel;
        // the details button is then refused too.
        tap(root.findViewById(R.id.mapView), 1f, 1f)
        assertEquals(View.GONE, root.findViewById<View>(R.id.layout_bottom).visibility)
        root.findViewById<View>(R.id.tv_xq).performClick()
        assertEquals(2, emptyPicks())

        pick(map, 29.98, 120.05, "纸浆")
        root.findViewById<View>(R.id.tv_menu).performClick()
        // This driver has no bank card bound, so the grab is refused and the waybill stays
        // unassigned.
        toast("银行卡信息为空！请绑定银行卡")
        assertNull(Json.str(store.find("libWaybills", "id", "LWB400004"), "driverId"))
    }

    // ---- sources in a list ----

    private fun sourceList(main: JalnoVanMainActivity): JalnoVanSourceListActivity {
        tab(main, 1)
        val menu = main.findViewById<TextView>(R.id.tv_right_menu)
        // On the source tab, the main screen's right menu reads 找货 and opens the list screen.
        assertEquals("找货", menu.text.toString())
        menu.performClick()
        return Host.next(main) as JalnoVanSourceListActivity
    }

    /** The row of source [id] in the list, scrolled into view. */
    private fun row(list: JalnoVanSourceListActivity, id: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.source_recyclerView)
        var row: View? = null
        assertTrue(id, Host.waitUntil {
            // The adapter's data loads asynchronously, so the id is looked up again on each poll.
            val pos = (rv.adapter as JalnoVanSourceAdapter).mList!!.indexOfFirst { it.id == id }
            // Scrolling and then letting 16 ms of looper time pass lets layout bind the row's view
            // holder.
            if (pos >= 0) rv.scrollToPosition(pos)
            pass(16)
            row = if (pos < 0) null else rv.findViewHolderForAdapterPosition(pos)?.itemView
            row != null
        })
        // waitUntil only succeeds once row is set, so the !! holds here.
        return row!!
    }

    /** Taps the grab mark of source [id] in the list and picks a car. */
    private fun grab(list: JalnoVanSourceListActivity, id: String) {
        // The status image on a row starts the grab, and the car dialog lives in the list
        // activity's source fragment.
        row(list, id).findViewById<View>(R.id.img_statu_type).performClick()
        chooseFirstCar(list.fragment<JalnoVanSourceFragment>().childFragmentManager)
    }

    /**
     * The waybill ids currently in the adapter's list, in display order.
     */
    private fun shown(list: JalnoVanSourceListActivity) =
        (list.findViewById<RecyclerView>(R.id.source_recyclerView).adapter as JalnoVanSourceAdapter).mList!!.map { it.id }

    @Test
    fun sourceListShowsPublishedSourcesAndGrabsOne() {
        val list = sourceList(start("17700000401"))
        val texts = Host.texts(row(list, "LWB400002"))
        assertTrue(texts.toString(), texts.containsAll(listOf("化肥", "杭州市-萧山区", "南京市-江宁区", "1500元", "孙收货")))
        grab(list, "LWB400002")
        toast("抢单成功！")
        assertEquals("17401", Json.str(store.find("libWaybills", "id", "LWB400002"), "driverId"))
        // After a successful grab, the waybill drops out of the list.
        assertTrue(Host.waitUntil { "LWB400002" !in shown(list) })
    }

    @Test
    fun sourceListFiltersByAreaRefusesASourceTakenMeanwhileAndAnExpiredLogin() {
        val list = sourceList(start("17700000401"))
        // The search starts from the full list, which includes LWB400004.
        assertTrue(Host.waitUntil { "LWB400004" in shown(list) })

        list.findViewById<View>(R.id.tv_start).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Walks the dialog's view tree depth first and returns the first Button labelled 确定, or
        // null; it confirms the picker's initial choice, which sets tv_start to 金水区.
        fun button(v: View): View? = if (v is android.widget.Button && v.text.toString() == "确定") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        button(picker)!!.performClick()
        assertEquals("金水区", list.findViewById<TextView>(R.id.tv_start).text.toString())
        list.findViewById<View>(R.id.img_search).performClick()
        // The area filter leaves only LWB400003.
        assertTrue(Host.waitUntil { shown(list) == listOf("LWB400003") })
        // One more second passes, to show that no later answer puts the other rows back.
        Host.waitUntil(1_000) { false }
        assertEquals(listOf("LWB400003"), shown(list))

        // Another driver takes it before this one grabs.
        store.find("libWaybills", "id", "LWB400003").addProperty("driverId", "702")
        grab(list, "LWB400003")
        toast("该运单已被抢")
        // The refused grab leaves the other driver's assignment in place.
        assertEquals("702", Json.str(store.find("libWaybills", "id", "LWB400003"), "driverId"))

        // Revoking the driver's tokens on the server makes the next search come back with the
        // expired-login alert.
        store.revokeTokens(17401)
        list.findViewById<View>(R.id.img_search).performClick()
        assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { Host.texts(it.window!!.decorView).contains("Token过期，请重新登陆！") } == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, Host.nextIntent(list)!!.component!!.className)
        assertNull(SPreference.getInstance(list).token)
        assertTrue(list.isFinishing)
    }

    // ---- MQTT ----

    /** A client on the broker that hears the heartbeats and the app's replies. */
    private class Watch : MqttCallback {
        /**
         * messageArrived runs on the MQTT client's thread while the test reads on its own, hence
         * the copy-on-write list.
         */
        val heard = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        /**
         * The nanoTime suffix gives each Watch its own client id, because under MQTT a second
         * connection with the same id takes over the first. Touching brokerUrl here starts the
         * broker on first use.
         */
        val client = MqttClient(brokerUrl, "lib-source-watch-${System.nanoTime()}", MemoryPersistence())

        init {
            client.setCallback(this)
            client.connect()
            // Both topics are subscribed at QoS 0 inside init, so a Watch built before the app
            // starts hears its first messages.
            client.subscribe(arrayOf("driverHeart_cp", "checkUser"), intArrayOf(0, 0))
        }

        /**
         * True once any message heard on topic passes test, including messages heard before this
         * call.
         */
        fun reply(topic: String, test: (JSONObject) -> Boolean) = heard.any { it.first == topic && test(it.second) }

        /** Sends [msg] to the driver's topic (again every 2 s: the app subscribes just after it connects) until [done]. */
        fun send(msg: JSONObject, done: () -> Boolean) {
            // last starts at 0, so the first poll publishes at once. After that the message is
            // sent again at most every 2 s, for up to 20 s.
            var last = 0L
            assertTrue(msg.toString(), Host.waitUntil(20_000) {
                if (System.currentTimeMillis() - last > 2_000) {
                    client.publish("$MQ_MOBILE-CP-MQ", msg.toString().toByteArray(), 0, false)
                    last = System.currentTimeMillis()
                }
                done()
            })
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            // The payload is parsed as JSON on arrival; a non-JSON payload would throw inside the
            // callback.
            heard += topic to JSONObject(String(message.payload))
        }

        override fun connectionLost(cause: Throwable?) {}
        override fun deliveryComplete(token: IMqttDeliveryToken?) {}
    }

    /** The started services of [cls], as the host starts them. */
    private fun startedService(cls: Class<*>): Intent? {
        var found: Intent? = null
        // Drains the started-service queue until it finds an intent for cls; intents for other
        // services are taken off the queue and lost. Returns null if none appears before
        // waitUntil's limit.
        Host.waitUntil { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found
    }

    /** The MQTT driver's main screen with the services it starts running and linked to the broker. */
    private fun mqttRunning(): Watch {
        // The Watch is made first. This starts the broker and sets jalnovan.mqtt.url before the
        // main screen can read it.
        val watch = Watch()
        start(MQ_MOBILE)
        // The started-service intent carries the driver's mobile as "id".
        val link = startedService(JalnovanMQTTService::class.java)!!
        assertEquals(MQ_MOBILE, link.getStringExtra("id"))
        // A started service is only recorded, not run, so each one is built from its intent and
        // given a start command here.
        Robolectric.buildService(JalnovanMQTTService::class.java, link).create().startCommand(0, 1)
        val heart = startedService(DriverHeartService::class.java)!!
        Robolectric.buildService(DriverHeartService::class.java, heart).create().startCommand(0, 1)
        // Ready means the MQTT manager is connected and an ALCT token exists for this driver's
        // enterprise code.
        assertTrue(Host.waitUntil { JalnoVanMqttManager.getInstance(MQ_MOBILE).isConnected && alctToken("LALCT402") != null })
        return watch
    }

    /**
     * Holds the fields every pushed waybill message shares; the map's plus lets more add fields or
     * replace these ones.
     */
    private fun mqMessage(type: String, waybill: String, vararg more: Pair<String, String>) = JSONObject(mapOf(
        "type" to type, "waybillId" to waybill, "alctCode" to "LALCT402", "fromlat" to "30.02", "fromlong" to "120.03",
        "tolat" to "31.23", "tolong" to "121.47", "toPlaceName" to "浦东新区仓库") + more)

    /**
     * An 8x8 black JPEG encoded through ImageIO, used as photo content.
     */
    private fun jpeg(): ByteArray = java.io.ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    @Test
    fun mqttLinkSendsHeartbeatAndUploadsPushedUnloadAndReceiptPhotosToAlct() {
        val watch = mqttRunning()
        // 61 s of looper time passes at least one heartbeat interval. The heartbeat is expected
        // with the driver's mobile and the position 30.0/120.0.
        pass(61_000)
        assertTrue(Host.waitUntil { watch.reply("driverHeart_cp") { it.optString("mobile") == MQ_MOBILE && it.optString("lat") == "30.0" && it.optString("lon") == "120.0" } })

        // putFile returns the addresses that go into the pushed message's unloadURL and
        // receiptURL.
        val unload = store.putFile("unload.jpg", "image/jpeg", jpeg())
        val receipt = store.putFile("receipt.jpg", "image/jpeg", jpeg())
        // Each photo is acknowledged on checkUser with its picType, 1 or 2, and isSuccess Y.
        fun done(pic: String) = watch.reply("checkUser") { it.optString("waybillId") == "LWB400020" && it.optString("picType") == pic && it.optString("isSuccess") == "Y" }
        watch.send(mqMessage("3", "LWB400020", "unloadURL" to unload, "receiptURL" to receipt)) { done("1") && done("2") }
        assertTrue(watch.reply("checkUser") { it.optString("result") == "卸货照上传成功！" })
        val calls = MDPLocationCollectionManager.getRecordedCalls()
        // Both the unload upload and the receipt (POD) upload are expected in the recorded calls
        // with file=unload.
        assertTrue(calls.contains("uploadUnloadImage shipment=LWB400020 enterprise=LALCT402 file=unload"))
        assertTrue(calls.contains("uploadPODImage shipment=LWB400020 enterprise=LALCT402 file=unload"))
        watch.client.disconnect()
    }

    @Test
    fun mqttMessagesAreEchoedReportedToAlctAndDroppedWhenIncomplete() {
        val watch = mqttRunning()
        // A type "0" message with a check field is answered on checkUser with the same check
        // value.
        val check = JSONObject(mapOf("type" to "0", "check" to "LWB400021"))
        watch.send(check) { watch.reply("checkUser") { it.optString("check") == "LWB400021" } }

        watch.send(mqMessage("1", "LWB400022")) { watch.reply("checkUser") { it.optString("waybillId") == "LWB400022" } }
        // The reply repeats the type and gives the pickup's result text, and the pickup is
        // recorded against the message's ALCT code.
        assertTrue(watch.reply("checkUser") { it.optString("waybillId") == "LWB400022" && it.optString("type") == "1" && it.optString("result") == "提货成功！" })
        assertTrue(MDPLocationCollectionManager.getRecordedCalls().any { it.startsWith("pickup shipment=LWB400022 enterprise=LALCT402") })

        watch.send(mqMessage("2", "LWB400023")) { watch.reply("checkUser") { it.optString("waybillId") == "LWB400023" } }
        assertTrue(watch.reply("checkUser") { it.optString("waybillId") == "LWB400023" && it.optString("type") == "2" && it.optString("result") == "卸货成功！" })
        // A type 2 message leads to three kinds of recorded call for its waybill, first seen in
        // the order unload, sign, pod.
        assertEquals(listOf("unload", "sign", "pod"), MDPLocationCollectionManager.getRecordedCalls().filter { " shipment=LWB400023 " in it }.map { it.substringBefore(" ") }.distinct())

        // A pickup without its ALCT code is dropped: nothing reported, no reply.
        watch.client.publish("$MQ_MOBILE-CP-MQ", JSONObject(mapOf("type" to "1", "waybillId" to "LWB400024")).toString().toByteArray(), 0, false)
        // The always-false wait lets 1.5 s pass before checking that no reply or recorded call
        // appeared.
        Host.waitUntil(1_500) { false }
        assertFalse(watch.reply("checkUser") { it.optString("waybillId") == "LWB400024" })
        assertFalse(MDPLocationCollectionManager.getRecordedCalls().any { "LWB400024" in it })
        watch.client.disconnect()
    }

    // ---- ALCT ----

    private fun alctToken(code: String): String? = try {
        // A missing or unusable token surfaces as UnauthorizedException, which becomes null so
        // that callers can poll on it.
        TokenUtil.getToken(app, code)
    } catch (e: UnauthorizedException) {
        null
    }

    @Test
    fun alctRegistersAtStartAndItsTokenIsStoredAndReadBack() {
        start("17700000403")
        assertTrue(Host.waitUntil { alctToken("LALCT403") != null })
        val token = alctToken("LALCT403")!!
        // The token carries the Bearer prefix, and reading it again returns the same value.
        assertTrue(token.startsWith("Bearer "))
        assertEquals(token, alctToken("LALCT403"))
        assertEquals("LALCT403", TokenUtil.getEnterpriseCode(app))
        // Registration is recorded with the driver's identity number before anything else on that
        // call.
        assertTrue(MDPLocationCollectionManager.getRecordedCalls().any { it.startsWith("register driver=320100199001017403 ") })
        // After registration, the first page of invoices is fetched with a page size of 10.
        assertTrue(Host.waitUntil { "getInvoices enterprise=LALCT403 pageSize=10 pageIndex=1" in MDPLocationCollectionManager.getRecordedCalls() })
    }

    @Test
    fun alctTokenNearItsEndIsRefreshedAndAnIncompleteIdentityIsReported() {
        // The short token lifetime applies only while the start-up registration runs; the property
        // is cleared before the token is read again.
        System.setProperty("alct.tokenExpiresIn", "3600")
        try {
            start("17700000403")
            assertTrue(Host.waitUntil { TokenDao(app).query("LALCT403") != null })
        } finally {
            System.clearProperty("alct.tokenExpiresIn")
        }
        val stored = TokenDao(app).query("LALCT403")!!.token
        // Reading a token near its end returns a fresh one, which differs from the stored value
        // and is then returned again unchanged.
        val fresh = alctToken("LALCT403")!!
        assertNotEquals(stored, fresh)
        assertTrue(fresh.startsWith("Bearer "))
        assertEquals(fresh, alctToken("LALCT403"))

        start("17700000405")
        // Driver 17700000405's identity data is incomplete, so start-up shows a login-error alert
        // ending with the contact-service text, and no token is stored.
        assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { d -> Host.texts(d.window!!.decorView).any { it.startsWith("登录错误:") && it.endsWith("联系客服！！") } } == true })
        assertNull(alctToken("LALCT405"))
    }

    // ---- service chat ----

    @Test
    fun serviceChatOpensFromMyInfoWithTheServiceNumberAndLogsOutOnClose() {
        // The property supplies the service number that the chat screen displays, and finally
        // clears it.
        System.setProperty("jalnovan.im.number", "kefu_lib_source")
        try {
            val main = start("17700000406")
            main.fragment<JalnoVanMyInfoFragment>().requireView().findViewById<View>(R.id.layout_zxjd).performClick()
            val intent = Host.nextIntent(main)!!
            assertEquals(JalnoVanChatActivity::class.java.name, intent.component!!.className)
            // The IM login has already happened when the chat intent is started.
            assertTrue(ChatClient.getInstance().isLoggedInBefore)
            val chat = Robolectric.buildActivity(JalnoVanChatActivity::class.java, intent).setup()
            assertTrue(Host.texts(chat.get().window.decorView).contains("kefu_lib_source"))
            chat.destroy()
            // Destroying the chat screen logs the IM client out.
            assertFalse(ChatClient.getInstance().isLoggedInBefore)
        } finally {
            System.clearProperty("jalnovan.im.number")
        }
    }

    @Test
    fun serviceChatStaysClosedWhenTheImLoginIsRefused() {
        // The IM account was made elsewhere with another password.
        ChatClient.getInstance().register("17700000407", "elsewhere", object : Callback {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String) {}
            override fun onProgress(progress: Int, status: String) {}
        })
        val main = start("17700000407")
        main.fragment<JalnoVanMyInfoFragment>().requireView().findViewById<View>(R.id.layout_zxjd).performClick()
        assertTrue(Host.waitUntil { "login 17700000407" in ChatClient.getInstance().recordedCalls })
        // Collects every intent started within 1.5 s windows until none is left, then checks that
        // the chat screen was never among them.
        val opened = generateSequence { Host.nextIntent(main, 1_500) }.mapNotNull { it.component?.className }.toList()
        assertFalse(opened.toString(), JalnoVanChatActivity::class.java.name in opened)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
    }

    companion object {
        /**
         * The driver whose main screen the MQTT tests start; the app's MQTT topic is built from
         * this number.
         */
        const val MQ_MOBILE = "17700000402"

        /** One broker on loopback for the whole class; the library reads its address from `jalnovan.mqtt.url`. */
        val brokerUrl: String by lazy {
            // Port 0 lets the OS pick a free port; the socket closes before the broker binds the
            // same port.
            val port = ServerSocket(0).use { it.localPort }
            // The broker runs in memory on loopback, accepts anonymous clients, and has
            // persistence and its websocket port turned off.
            Server().startServer(MemoryConfig(Properties().apply {
                setProperty("host", "127.0.0.1"); setProperty("port", "$port"); setProperty("allow_anonymous", "true")
                setProperty("persistence_enabled", "false"); setProperty("websocket_port", "disabled")
            }))
            "tcp://127.0.0.1:$port".also { System.setProperty("jalnovan.mqtt.url", it) }
        }
    }
}
