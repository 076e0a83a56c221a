/*
 * Runs the 运单 flows of several seeded drivers end to end under Robolectric, checking both the
 * screen and the JSON records in Host.server's store. Each test logs in through Host.login, finds
 * a waybill row on today's page by status and start district, clicks through dialogs found by
 * fragment tag, and builds by hand any activity the app starts from Host.nextIntent, feeding
 * results back with receiveResult. Every lookup helper follows one pattern: poll with
 * Host.waitUntil, laying views out by hand on each round so RecyclerView rows exist, and fail with
 * an AssertionError naming what was sought. Props set with Host.setProp steer where the driver
 * stands, the picker folder and the face capture.
 */
package com.quamero.jalnovan

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.hdgq.locationlib.LocationOpenApi
import com.lzy.imagepicker.ui.ImageGridActivity
import com.quamero.jalnovan.activity.CheckWaybillInfoActivity
import com.quamero.jalnovan.activity.PickUpImgActivity
import com.quamero.jalnovan.activity.WalletActivity
import com.quamero.jalnovan.fragment.MyInfoFragment
import com.quamero.jalnovan.fragment.NoWithdrawnFragment
import com.quamero.jalnovan.fragment.WaybillFragment
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.view.LocationMapDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/**
 * Tab 运单, the jobs WaybillTest leaves: the waybill info page, pausing a waybill's tracking, a failed
 * face check before accepting, containers at pickup (seed-waybill-more.json, drivers 138000009xx).
 */
@RunWith(RobolectricTestRunner::class)
class WaybillMoreTest {
    /**
     * A getter, so each use asks Host.server for its store again instead of holding one instance
     * across tests.
     */
    private val store get() = Host.server.store()
    /**
     * Runs after every test so that props one test sets through Host.setProp, such as amap.lat or
     * face.capture, do not carry into the next.
     */
    @After
    fun restoreProps() = Host.restoreProps()

    /**
     * The !! makes a waybill missing from the seed fail at once with a NullPointerException
     * instead of a later, less clear assertion.
     */
    private fun waybill(no: String): JsonObject = store.waybill(no)!!

    /**
     * All logins here use the same password; the cast gives access to supportFragmentManager,
     * where the page fragments and some dialogs live.
     */
    private fun main(mobile: String): FragmentActivity = Host.login(mobile, "123456") as FragmentActivity

    /** Today's waybill page of the 运单 tab. */
    private fun today(main: FragmentActivity): WaybillFragment =
        main.supportFragmentManager.fragments.filterIsInstance<WaybillFragment>().first { it.requireArguments().getInt("type") == 3 }

    /**
     * requireView throws if the page has not created its view yet, so callers reach this only
     * after the page is shown.
     */
    private fun rows(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.recyclerView)

    /**
     * Robolectric draws no frames, so views are measured and laid out by hand at 720 wide; the
     * 20000 default height lets a RecyclerView bind every row rather than a screenful.
     */
    private fun lay(v: View, h: Int = 20000) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 720, h)
    }

    /** The row of [list] whose texts hold all of [texts]. */
    private fun rowWith(list: RecyclerView, vararg texts: String): View {
        // Set inside the polling lambda, so it holds the match from the last round once waitUntil
        // returns.
        var found: View? = null
        Host.waitUntil {
            lay(list)
            // A row matches when, for each of [texts], some text Host.texts gathers from it
            // contains that string, so the texts may sit in different views of the row.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts.all { t -> Host.texts(r).any { it.contains(t) } } }
            found != null
        }
        // Reached when the wait ends with no match; the message lists the texts that were sought.
        return found ?: throw AssertionError("no row with ${texts.toList()}")
    }

    /** The row of the waybill page [page] in [status] that starts from [area]. */
    private fun from(page: Fragment, status: String, area: String): View {
        var found: View? = null
        Host.waitUntil {
            val list = rows(page)
            // The whole window is laid out, not only the list, so the list takes its size from the
            // page's own layout.
            lay(page.requireActivity().window.decorView)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                // The status must equal exactly while the start address only has to contain
                // [area], since it holds a longer text such as 浙江省-杭州市-西湖区.
                it.findViewById<TextView>(R.id.tv_status).text == status && it.findViewById<TextView>(R.id.tv_start_addr).text.contains(area)
            }
            found != null
        }
        return found ?: throw AssertionError("no row $status from $area")
    }

    private fun dialog(fm: () -> androidx.fragment.app.FragmentManager, tag: String): View {
        var v: View? = null
        // A fragment found by tag counts only when it is added and has a view; until then the poll
        // goes on.
        Host.waitUntil { v = (fm().findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view; v != null }
        // The latest toast is put in the failure text because in these flows a rule that stops the
        // step shows a toast where the next dialog would be.
        return v ?: throw AssertionError("no dialog $tag, latest toast ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Dialogs shown by a page are found in its childFragmentManager; the lambda reads the manager
     * anew on each poll.
     */
    private fun dialog(page: Fragment, tag: String) = dialog({ page.childFragmentManager }, tag)
    /**
     * Dialogs shown by an activity, such as selectView on the photo screen, are found in its
     * supportFragmentManager.
     */
    private fun dialog(a: FragmentActivity, tag: String) = dialog({ a.supportFragmentManager }, tag)

    /**
     * Moves the main looper's clock on by [ms] so delayed posts run; acceptUpToFaceCheck lets 600
     * ms pass after choosing the card.
     */
    private fun later(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    private fun toast(text: String) {
        // Polls first so a toast posted later still counts, then asserts so a missing toast fails
        // with the text of the toast shown last.
        Host.waitUntil { ShadowToast.showedToast(text) }
        assertTrue("no toast $text, latest ${ShadowToast.getTextOfLatestToast()}", ShadowToast.showedToast(text))
    }

    /** Clicks the view showing exactly [text] in [activity]'s window (or its clickable parent); the window is tall enough for every row and the menus beside them. */
    private fun clickText(activity: Activity, text: String) {
        var target: View? = null
        Host.waitUntil {
            val root = activity.window.decorView
            // The 20000 height used here keeps the rows and the menus beside them inside the
            // window, so isShown holds for them.
            lay(root)
            // Only a TextView whose whole text equals [text] counts; a longer label that merely
            // contains it does not.
            target = find(root) { it is TextView && it.text.toString() == text && it.isShown }
            target != null
        }
        var v: View = target ?: throw AssertionError("no $text on screen")
        // Climbs to the first ancestor with a click listener, since the label itself may not hold
        // one; if none has one, the topmost view reached is clicked.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        // Depth-first with the parent tested before its children; the first match in that order is
        // returned, and null when nothing matches.
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun png(): ByteArray {
        // A 40x30 bitmap in one colour, compressed to PNG in memory; used both as a file put into
        // the store and as the photo the picker returns.
        val bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.rgb(40, 120, 200))
        return java.io.ByteArrayOutputStream().also { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** A folder holding one photo, for the image picker. */
    private fun photoDir(name: String): String {
        // Each call makes a fresh temp folder, so the picker sees exactly one photo, named after
        // [name].
        val dir = java.nio.file.Files.createTempDirectory(name).toFile()
        java.io.File(dir, "$name.png").writeBytes(png())
        return dir.absolutePath
    }

    /** Lets the image picker that [from] opened choose from [dir], and hands its answer back. */
    private fun pick(from: Activity, dir: String) {
        // Set before ImageGridActivity is built so it reads [dir]; its result code and intent are
        // then handed to [from] under the intent [from] started.
        Host.setProp("imagepicker.dir", dir)
        // The !! fails at once if [from] started no activity.
        val intent = Host.nextIntent(from)!!
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, intent).setup().get()
        shadowOf(from).receiveResult(intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
    }

    /** Pickup of the 待配送 waybill from [area] (the driver stands there) up to its photo screen. */
    private fun openPickup(main: FragmentActivity, area: String, lat: String, lon: String): Pair<android.content.Intent, PickUpImgActivity> {
        // Camera, storage and location are granted up front so neither the photo step nor the
        // location check stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Sets where the driver stands; the pickup tests put it at the goods, which leads to
        // connectTips, while standing elsewhere leads to locationTips instead.
        Host.setProp("amap.lat", lat); Host.setProp("amap.lon", lon)
        val page = today(main)
        from(page, "待配送", area).findViewById<View>(R.id.layout_small_action).performClick()
        // Confirming connectTips makes the page start PickUpImgActivity, whose intent is read
        // next.
        dialog(page, "connectTips").findViewById<View>(R.id.tv_confirm).performClick()
        val intent = Host.nextIntent(main)!!
        // The intent is returned with the activity so the caller can hand the photo screen's
        // result back to main through receiveResult under the same intent.
        return intent to Robolectric.buildActivity(PickUpImgActivity::class.java, intent).setup().get()
    }

    private fun uploadPickupPhoto(pick: PickUpImgActivity, no: String) {
        // The upload counts as done once the waybill's pickupurl appears in the store; the 保存成功
        // toast is then checked as well.
        pick.findViewById<View>(R.id.img_pickup).performClick()
        dialog(pick, "selectView").findViewById<View>(R.id.layout_item1).performClick()
        pick(pick, photoDir("pickup"))
        assertTrue(Host.waitUntil { waybill(no).get("pickupurl") != null })
        toast("保存成功")
    }

    /** Accept: the 待接单 row from 西湖区, the driver's bank card [card], then the signing consent. */
    private fun acceptUpToFaceCheck(page: WaybillFragment, card: String) {
        // Stops just before the face check: the card row is matched by [card], 600 ms pass,
        // signAgreTips is confirmed, and the caller then meets RZTips.
        from(page, "待接单", "西湖区").findViewById<View>(R.id.tv_action).performClick()
        rowWith(dialog(page, "BankCardView").findViewById(R.id.recyclerView), card).performClick()
        later(600)
        dialog(page, "signAgreTips").findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun waybillInfoOpensFromTheWalletAndShowsTheWaybillAndItsPhoto() {
        // putFile returns the url stored on the waybill; the preview opened later must carry this
        // same value.
        val photo = store.putFile("pickup-WBM0000001.png", "image/png", png())
        waybill("WBM0000001").addProperty("pickupurl", photo)
        val main = main("13800000901")
        // 我的 tab → 钱包 → 未提现: the settled waybill not yet withdrawn.
        ((main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(3)).performClick()
        // A condition that never holds, so the wait runs its whole length and lets the tab switch
        // settle before the fragment is looked up.
        Host.waitUntil(300) { false }
        val my = main.supportFragmentManager.fragments.first { it is MyInfoFragment }
        val grid = my.requireView().findViewById<RecyclerView>(R.id.recyclerView1)
        // Laid out at a screen height of 1280 so the grid's first item has a view holder to click.
        lay(grid, 1280)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val wallet = Host.next(main) as WalletActivity
        wallet.findViewById<View>(R.id.tv_wtx_frame).performClick()
        var unpaid: Fragment? = null
        // Only a NoWithdrawnFragment that already has its view counts; the window is laid out each
        // round so its list gets a size.
        Host.waitUntil { lay(wallet.window.decorView, 1280); unpaid = wallet.supportFragmentManager.fragments.firstOrNull { it is NoWithdrawnFragment && it.view != null }; unpaid != null }
        val list = rows(unpaid!!)
        rowWith(list, "WBM0000001").performClick()

        // Host.next returns the activity the wallet started, here the info page of the clicked
        // waybill.
        val info = Host.next(wallet) as CheckWaybillInfoActivity
        fun text(id: Int) = info.findViewById<TextView>(id).text.toString()
        // The waybill id showing is the sign the details have loaded, so the checks below need no
        // wait.
        assertTrue(Host.waitUntil { text(R.id.tv_waybillid) == "WBM0000001" })
        assertEquals("浙江省-杭州市-西湖区", text(R.id.tv_start_addr))
        assertEquals("江苏省-南京市-江宁区", text(R.id.tv_end_addr))
        // The ten expected texts pair in order with the ten view ids on the next lines.
        assertEquals(listOf("陈货主", "13700009902", "李收货", "13700009901", "绿茶", "HT-M-0001", "查单物流有限公司", "孙查单", "13800000901", "浙A09901"),
            listOf(R.id.tv_fhrname, R.id.tv_fhr_phone, R.id.tv_shrname, R.id.tv_shr_phone, R.id.tv_hwmc, R.id.tv_hth, R.id.tv_khmc,
                R.id.tv_driverName, R.id.tv_driverphone, R.id.tv_cph).map { text(it) })
        // Only the photos the waybill has open in the preview; the pickup photo is there.
        assertFalse(info.findViewById<View>(R.id.img_xhz).hasOnClickListeners())
        // The preview's title and url extras are checked; the url must be the exact value putFile
        // returned.
        info.findViewById<View>(R.id.img_thz).performClick()
        val preview = Host.nextIntent(info)!!
        assertEquals("提货照", preview.getStringExtra("title"))
        assertEquals(photo, preview.getStringExtra("url"))
    }

    @Test
    fun pausingTrackingForAPhoneChangeStopsTheWaybillsLocationAndClosesTheApp() {
        val main = main("13800000902")
        val page = today(main)
        // layout_menu opens the row's tracking menu; 更换手机 there leads to the LocationView
        // confirmation.
        from(page, "配送中", "萧山区").findViewById<View>(R.id.layout_menu).performClick()
        clickText(main, "更换手机")
        dialog(page, "LocationView").findViewById<View>(R.id.tv_confirm).performClick()
        // LocationOpenApi keeps each call as a string starting with the call's name, so a pause
        // string naming WBM0000002 shows the pause was asked for.
        assertTrue(Host.waitUntil { LocationOpenApi.getRecordedCalls().any { it.startsWith("pause") && it.contains("WBM0000002") } })
        // The outcome is reported to the backend before the app closes.
        assertTrue(Host.waitUntil { store.where("openApiReports") { it.get("waybillid")?.asString == "WBM0000002" && it.get("apiname").asString.contains("[03]换手机") }.isNotEmpty() })
        // PauseLocationView tells the driver the app will close once the pause has gone through.
        val done = dialog(page, "PauseLocationView")
        assertEquals("操作成功！点击「确定」按钮关闭应用。", done.findViewById<TextView>(R.id.tv_msg).text.toString())
        // The waybill no longer appears among getTrackedNotes, so its tracking has ended.
        assertFalse(LocationOpenApi.getTrackedNotes().contains("WBM0000002"))
        done.findViewById<View>(R.id.tv_confirm).performClick()
        // ShadowProcess records the kill of the app's own pid rather than ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertTrue(Repository.getToken().isNullOrEmpty())
    }

    @Test
    fun failedFaceCheckLeavesTheWaybillUntakenAndShowsWhy() {
        // Driver 13800000903 has a card whose row shows 9903 and the 待接单 waybill WBM0000005.
        val main = main("13800000903")
        val page = today(main)
        acceptUpToFaceCheck(page, "9903")
        // No face before the camera.
        Host.setProp("face.capture", "/nonexistent/face.png")
        dialog(page, "RZTips").findViewById<View>(R.id.tv_confirm).performClick()
        val why = dialog(page, "FaceTestView")
        assertEquals("未检测到人脸", why.findViewById<TextView>(R.id.tv_msg).text.toString())
        assertEquals("吴刷脸", why.findViewById<TextView>(R.id.tv_name).text.toString())
        // Exactly one face sign record for driver 9903 must exist, with statu 3, the outcome this
        // failed check expects.
        assertTrue(store.where("faceSigns") { it.get("_driverId").asLong == 9903L }.map { it.get("statu").asInt } == listOf(3))
        // Status 0 is the untaken state, the same value WBW0000001 keeps in WaybillTest after a
        // refused accept.
        assertEquals(0L, waybill("WBM0000005").get("status").asLong)
        assertFalse(ShadowToast.showedToast("接单成功！"))
        why.findViewById<View>(R.id.roundbutton).performClick()
        // roundbutton closes FaceTestView, after which its tag finds nothing.
        assertTrue(Host.waitUntil { page.childFragmentManager.findFragmentByTag("FaceTestView") == null })
    }

    @Test
    fun containerPickupListsTheBoundContainersAndSendsTheirQuantities() {
        val main = main("13800000905")
        // These coordinates put the driver in 萧山区, where WBM0000006's goods wait.
        val (intent, pick) = openPickup(main, "萧山区", "30.183871", "120.264253")
        val boxes = pick.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is awaited at two items before rows are sought, so the count is checked on
        // its own.
        assertTrue(Host.waitUntil { boxes.adapter!!.itemCount == 2 })
        // Each row is matched by its container number and its second code together.
        val first = rowWith(boxes, "TGHU9905610", "SLM0561")
        val second = rowWith(boxes, "TGHU9905620", "SLM0562")
        uploadPickupPhoto(pick, "WBM0000006")
        // Every container needs its quantity.
        pick.findViewById<View>(R.id.tv_ok).performClick()
        toast("请填写数量信息")
        // The quantities must come back in row order as 12.5 and 10.0 in the store's containers
        // array.
        first.findViewById<EditText>(R.id.editQuality).setText("12.5")
        second.findViewById<EditText>(R.id.editQuality).setText("10")
        pick.findViewById<View>(R.id.tv_ok).performClick()
        // The photo screen finishing shows the quantities passed; its result is then handed to
        // main by hand, which carries on with the delivery start.
        assertTrue(pick.isFinishing)
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        toast("配送成功！")
        val w = waybill("WBM0000006")
        // Status 4 follows the pickup, as with WBW0000002 in WaybillTest.
        assertEquals(4L, w.get("status").asLong)
        val sent = w.getAsJsonArray("containers").map { it.asJsonObject }
        assertEquals(listOf("TGHU9905610" to 12.5, "TGHU9905620" to 10.0), sent.map { it.get("containerNum").asString to it.get("quality").asDouble })
    }

    // ---- rules the jobs rest on ----

    @Test
    fun trackingMenuNeedsThePhoneSystemOfPickupAndACompanyAccountTheSdkAccepts() {
        // The same driver as the pause test; the 配送中 rows from 西湖区, 江宁区 and 余杭区 each break a
        // different rule below.
        val main = main("13800000902")
        val page = today(main)
        // Picked up on another phone system: the code names it and does nothing.
        from(page, "配送中", "西湖区").findViewById<View>(R.id.layout_menu).performClick()
        clickText(main, "更换手机")
        toast("此操作与配送是的手机系统不一致，请使用ios 版App进行操作")
        // The company has no monitoring account: a notice instead of the pause dialog.
        from(page, "配送中", "江宁区").findViewById<View>(R.id.layout_menu).performClick()
        clickText(main, "更换手机")
        val notice = dialog(page, "CompanyInfoEmpty")
        assertEquals("监测平台企业账号信息为空,无法执行操作", notice.findViewById<TextView>(R.id.tv_msg).text.toString())
        assertTrue(page.childFragmentManager.findFragmentByTag("LocationView") == null)
        // Checked against the recorded calls, so a pause that ran without showing anything would
        // still fail the test.
        assertTrue(LocationOpenApi.getRecordedCalls().none { it.startsWith("pause") && (it.contains("WBM0000003") || it.contains("WBM0000004")) })
        // The company's account lacks the SDK's app id: the SDK refuses and the code gives its reason.
        from(page, "配送中", "余杭区").findViewById<View>(R.id.layout_menu).performClick()
        clickText(main, "更换手机")
        dialog(page, "LocationView").findViewById<View>(R.id.tv_confirm).performClick()
        // The toast carries the SDK's code and message after 原因：, so the reason reaches the driver
        // as the SDK gave it.
        toast("更换手机失败，原因：100001:app id, secure code and account are required")
        assertTrue(LocationOpenApi.getRecordedCalls().none { it.startsWith("pause") && it.contains("WBM0000009") })
        // No PauseLocationView appears, so a refused pause does not lead to closing the app.
        assertTrue(page.childFragmentManager.findFragmentByTag("PauseLocationView") == null)
    }

    @Test
    fun faceCheckNeedsTheDriversIdentityFirst() {
        val main = main("13800000904")
        val page = today(main)
        // Driver 13800000904 has no real-name identity, so confirming RZTips stops with a toast
        // before any face capture.
        acceptUpToFaceCheck(page, "9904")
        dialog(page, "RZTips").findViewById<View>(R.id.tv_confirm).performClick()
        toast("请先完成实名认证")
        // Nothing is written on this path: no face sign record for the driver and the waybill
        // stays untaken.
        assertTrue(store.where("faceSigns") { it.get("_driverId").asLong == 9904L }.isEmpty())
        assertEquals(0L, waybill("WBM0000008").get("status").asLong)
    }

    @Test
    fun pickupAwayFromTheGoodsNavigatesToThePickupAddress() {
        // Only location is granted, enough for the location check that decides which tips appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Installing a package of this name makes the map app count as present, so choosing it
        // opens a route instead of the not-installed toast WaybillTest checks.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.autonavi.minimap"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
        })
        val main = main("13800000906")
        val page = today(main)
        // The goods wait in 西湖区 but the driver stands in 萧山区: the tips offer the way to the pickup place.
        Host.setProp("amap.lat", "30.183871"); Host.setProp("amap.lon", "120.264253")
        from(page, "待配送", "西湖区").findViewById<View>(R.id.layout_small_action).performClick()
        // locationTips appears in place of connectTips because the driver is away from the goods;
        // confirming it offers the choice of map app.
        dialog(page, "locationTips").findViewById<View>(R.id.tv_confirm).performClick()
        dialog(page, "MapTypeView").findViewById<View>(R.id.layout_item1).performClick()
        val route = android.net.Uri.parse(Host.nextIntent(main)!!.dataString)
        val w = waybill("WBM0000007")
        // dlat and dname must match fromlat and fromlocation, so the route leads to where the
        // goods wait, not to the destination.
        assertEquals(w.get("fromlat").asString, route.getQueryParameter("dlat"))
        assertEquals(w.get("fromlocation").asString, route.getQueryParameter("dname"))
    }

    @Test
    fun locationTipsRestoredAfterRotationStillClose() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = main("13800000906")
        Host.setProp("amap.lat", "30.183871"); Host.setProp("amap.lon", "120.264253")
        from(today(main), "待配送", "西湖区").findViewById<View>(R.id.layout_small_action).performClick()
        dialog(today(main), "locationTips")
        // A rotation: the tips come back without the listener, and back is blocked, so cancel must still close them.
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(main)) as ActivityController<*>
        controller.recreate()
        // recreate makes a new activity, so the page is looked up again from it instead of keeping
        // the old fragment.
        val page = today(controller.get() as FragmentActivity)
        dialog(page, "locationTips")
        // Cancel is clicked on each LocationMapDialog the page holds, the restored one included.
        page.childFragmentManager.fragments.filterIsInstance<LocationMapDialog>().forEach { it.requireView().findViewById<View>(R.id.tv_cancel).performClick() }
        // The full wait lets the dismissal complete before the tag is checked.
        Host.waitUntil(500) { false }
        assertEquals(null, page.childFragmentManager.findFragmentByTag("locationTips"))
    }

    @Test
    fun containerWaybillWithoutBoundContainersCannotBePickedUp() {
        val main = main("13800000906")
        // These coordinates put the driver in 西湖区, at WBM0000007's goods, so the flow reaches the
        // photo screen.
        val (_, pick) = openPickup(main, "西湖区", "30.259245", "120.130203")
        uploadPickupPhoto(pick, "WBM0000007")
        pick.findViewById<View>(R.id.tv_ok).performClick()
        // With no bound containers the ok button refuses even though the photo is in place.
        toast("集装箱信息为空")
        assertFalse(pick.isFinishing)
        // Status 3 remains, the 待配送 value WaybillTest sees after an accept.
        assertEquals(3L, waybill("WBM0000007").get("status").asLong)
    }
}
