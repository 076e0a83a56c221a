/*
 * Covers the driver's 运单 pages and the jobs on a waybill under Robolectric, against the store
 * Host.server holds: paging, accepting, pickup, unload and receipt, detail changes, rating, calls,
 * navigation and tracking. Each test logs in through Host.login, picks a WaybillFragment by its
 * type argument, finds rows by status and start district, and clicks through dialogs found by tag.
 * Activities the app starts are built by hand from Host.nextIntent and their results fed back with
 * receiveResult, so each hand-off in a flow runs in the order the test drives it. Assertions read
 * the screen, shown toasts, LocationOpenApi's recorded calls and notes, and the JSON records in
 * the store.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.quamero.jalnovan.fragment.WaybillFragment
import com.quamero.jalnovan.activity.PickUpImgActivity
import com.quamero.jalnovan.activity.UpLoadImgActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lzy.imagepicker.ui.ImageGridActivity
import com.hdgq.locationlib.LocationOpenApi
import android.Manifest
import org.robolectric.shadows.ShadowToast

/** Tab 运单: the driver's waybill pages and the jobs on a waybill (seed-waybill.json, driver 13800000041). */
@RunWith(RobolectricTestRunner::class)
class WaybillTest {
    /**
     * A getter, so each use asks Host.server for its store again.
     */
    private val store get() = Host.server.store()
    /**
     * Host.restoreProps runs after every test, so location, picker and face props one test sets
     * are reset before the next.
     */
    @After
    fun restoreProps() = Host.restoreProps()

    /**
     * The !! fails at once if the seed lacks the waybill.
     */
    private fun waybill(no: String): JsonObject = store.waybill(no)!!

    /**
     * Driver 13800000041 owns the driverid 41 waybills that most tests here use; the cast gives
     * access to supportFragmentManager.
     */
    private fun main(): FragmentActivity = Host.login("13800000041", "123456") as FragmentActivity

    /** The waybill page of list type [type] (3 today, 0 unfinished, 1 finished). */
    private fun page(main: FragmentActivity, type: Int): WaybillFragment =
        main.supportFragmentManager.fragments.filterIsInstance<WaybillFragment>().first { it.requireArguments().getInt("type") == type }

    /**
     * requireView throws if the page has not created its view yet.
     */
    private fun rows(page: WaybillFragment): RecyclerView = page.requireView().findViewById(R.id.recyclerView)

    /** Waits for the page's list to show, then returns the row of the waybill going from [from]. */
    private fun row(page: WaybillFragment, status: String, from: String): View {
        var found: View? = null
        Host.waitUntil {
            val list = rows(page)
            // Laid out again on each round so rows bound since the last round are children of the
            // list.
            lay(list)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                // The status must equal exactly; the start address only has to contain [from],
                // since it holds a longer province-city-district text.
                it.findViewById<TextView>(R.id.tv_status).text == status && it.findViewById<TextView>(R.id.tv_start_addr).text.contains(from)
            }
            found != null
        }
        // On failure the message lists every row's texts, showing what the list held instead.
        return found ?: throw AssertionError("no row $status from $from in ${(0 until rows(page).childCount).map { Host.texts(rows(page).getChildAt(it)) }}")
    }

    /**
     * The tab strip's first child holds one view per tab, so [i] counts tabs from the left; 1
     * leads to the type 0 page and 2 to the type 1 page.
     */
    private fun clickTab(tabs: CommonTabLayout, i: Int) {
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(i)).performClick()
        // A condition that never holds, so the wait runs its whole length and lets the new page
        // attach.
        Host.waitUntil(300) { false }
    }

    /**
     * Sizes are set by hand because no frames are drawn; the 20000 height lets the list bind every
     * row of a page, e.g. all 17 finished waybills after load more.
     */
    private fun lay(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
    }

    /** The row of [list] whose texts hold [text]. */
    private fun rowWith(list: RecyclerView, text: String): View {
        var found: View? = null
        // A row matches when any text Host.texts gathers from it contains [text], so a district or
        // a label such as 货主:已支付 is enough.
        Host.waitUntil { lay(list); found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> Host.texts(r).any { it.contains(text) } }; found != null }
        return found ?: throw AssertionError("no row with $text")
    }

    private fun dialog(page: Fragment, tag: String): View {
        var v: View? = null
        // The fragment must be added and have a view; a tag found alone does not count.
        Host.waitUntil { v = (page.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view; v != null }
        return v ?: throw AssertionError("no dialog $tag")
    }

    /** Lets the main looper's clock run on [ms] (delayed posts). */
    private fun later(ms: Long) = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** A folder holding one photo, for the image picker. */
    private fun photoDir(name: String): String {
        // A fresh temp folder per call, so the picker sees exactly one photo.
        val dir = java.nio.file.Files.createTempDirectory(name).toFile()
        // image() writes the PNG to its own temp file, which is copied in under the name
        // [name].png.
        java.io.File(image(name)).copyTo(java.io.File(dir, "$name.png"))
        return dir.absolutePath
    }

    /** Lets the image picker that [from] opened choose from [dir], and hands its answer back. */
    private fun pick(from: Activity, dir: String) {
        // Set before ImageGridActivity is built so it reads [dir]; its result code and intent are
        // then handed to [from] under the intent [from] started.
        Host.setProp("imagepicker.dir", dir)
        val intent = Host.nextIntent(from)!!
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, intent).setup().get()
        shadowOf(from).receiveResult(intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
    }

    /**
     * Granted on the application, so the code's permission checks pass without a request.
     */
    private fun grant(vararg perms: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)

    /**
     * Like dialog but for dialogs an activity shows, such as selectView on the photo screen and
     * AgreeView on the detail.
     */
    private fun dialogIn(activity: FragmentActivity, tag: String): View {
        var v: View? = null
        Host.waitUntil { v = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view; v != null }
        return v ?: throw AssertionError("no dialog $tag")
    }

    /** Clicks the view showing exactly [text] in [activity]'s window (or its clickable parent). */
    private fun clickText(activity: Activity, text: String) {
        var target: View? = null
        Host.waitUntil {
            val root = activity.window.decorView
            // Unlike the list layout, the window gets a 720 by 1280 screen size here; only shown
            // TextViews whose whole text equals [text] count.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            target = find(root) { it is TextView && it.text.toString() == text && it.isShown }
            target != null
        }
        var v: View = target ?: throw AssertionError("no $text on screen")
        // Climbs to the nearest ancestor with a click listener because the label itself may not
        // hold one; if none has one, the topmost view reached is clicked.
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

    private fun image(name: String): String {
        val f = java.io.File.createTempFile(name, ".png")
        // A 40x30 single-colour bitmap written as PNG; the path serves as the face capture prop
        // and as the source of picker photos.
        val bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.rgb(40, 120, 200))
        // use closes the stream once the bitmap is written, so the file is complete before anyone
        // reads it.
        f.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return f.absolutePath
    }

    /** Waits until the toast [text] has shown. */
    private fun toast(text: String): Boolean {
        // Polls first so a toast posted later still counts; the assertion then fails with the
        // latest toast's text if it never showed.
        Host.waitUntil { ShadowToast.showedToast(text) }
        assertTrue("no toast $text, latest ${ShadowToast.getTextOfLatestToast()}", ShadowToast.showedToast(text))
        // Returns true once the assertion has passed, so callers can wrap it in assertTrue.
        return true
    }

    @Test
    fun pagesListTodaysUnfinishedAndFinishedWaybillsWithLoadMore() {
        val main = main()
        // Type 3 is today's page; the rows from 西湖区 and 萧山区 are awaited before the count is
        // checked.
        val today = page(main, 3)
        row(today, "待配送", "西湖区")
        row(today, "待配送", "萧山区")
        val mine = store.where("waybills") { it.get("driverid")?.asString == "41" }
        // The count must equal the driver's waybills whose createtime starts with
        // server.Store.today(), so seed rows from other days stay out of this page.
        assertTrue(Host.waitUntil { rows(today).adapter!!.itemCount == mine.count { w -> w.get("createtime").asString.startsWith(server.Store.today()) } })

        // Older finished waybills beyond the first page come with load more.
        for (i in 1..16) store.insert("waybills", waybill("WBW0000005").deepCopy().apply {
            // Each copy of WBW0000005 drops id and evaluateId, so no copied id or rating link
            // comes along, and gets its own waybillid WBWOLD0001 to WBWOLD0016 and a January 2020
            // creation time.
            remove("id"); remove("evaluateId"); addProperty("waybillid", "WBWOLD%04d".format(i)); addProperty("createtime", "2020-01-%02d 10:00:00".format(i))
        })
        clickTab(main.findViewById(R.id.tabLayout), 2)
        val done = page(main, 1)
        // autoRefresh loads the first page of finished waybills.
        done.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        row(done, "未评价", "西湖区")
        // The first page holds 15 rows; one load more adds the last 2 to reach 17, and a second
        // finds nothing, which brings the toast.
        assertTrue(Host.waitUntil { rows(done).adapter!!.itemCount == 15 })
        done.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        assertTrue(Host.waitUntil { rows(done).adapter!!.itemCount == 17 })
        done.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        assertTrue(toast("没有更多数据！"))
    }

    @Test
    fun acceptWithBankCardSigningAndFaceCheckTakesTheWaybill() {
        val main = main()
        val today = page(main, 3)
        // An Alipay account does not fit a trunk-line waybill: the code says so and nothing is taken.
        row(today, "待接单", "西湖区").findViewById<View>(R.id.tv_action).performClick()
        // The dialog lists the driver's accounts; the 支付宝 row is picked to meet the trunk-line
        // rule.
        rowWith(dialog(today, "BankCardView").findViewById(R.id.recyclerView), "支付宝").performClick()
        // Lets 600 ms of delayed posts run, which the card choice needs before its toast or the
        // next dialog appears.
        later(600)
        assertTrue(toast("该运单为干线运输运单，必须选择银行卡账户类型"))
        // Status 0 remains, so nothing was taken.
        assertEquals(0L, waybill("WBW0000001").get("status").asLong)

        row(today, "待接单", "西湖区").findViewById<View>(R.id.tv_action).performClick()
        // The second try picks the bank card whose row shows 4141.
        rowWith(dialog(today, "BankCardView").findViewById(R.id.recyclerView), "4141").performClick()
        later(600)
        dialog(today, "signAgreTips").findViewById<View>(R.id.tv_confirm).performClick()
        // First time: the face check comes first; the face service reads the live capture.
        Host.setProp("face.capture", image("face"))
        // Confirming RZTips runs the face check on the image set in the prop, and then the accept.
        dialog(today, "RZTips").findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("接单成功！"))
        val w = waybill("WBW0000001")
        // Status 3 is the taken state, shown as 待配送 on the row checked at the end.
        assertEquals(3L, w.get("status").asLong)
        assertEquals("41", w.get("payaccount").asString)
        // The face sign for driver 41 with statu 1 is awaited, since the face result is sent apart
        // from the accept.
        assertTrue(Host.waitUntil { store.where("faceSigns") { it.get("_driverId").asLong == 41L && it.get("statu").asInt == 1 }.isNotEmpty() })
        // No check of the accept's location point: after a face check the app sends the receive and
        // the face result side by side, and the point goes only when the receive answers first.
        row(today, "待配送", "西湖区")
    }

    @Test
    fun pickUpNeedsPhotoThenUploadsPhotosAndStartsTracking() {
        // Camera, storage and location are granted so neither the photos nor the location check
        // stops at a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = main()
        val today = page(main, 3)
        // The driver stands in 萧山区, where the goods are.
        Host.setProp("amap.lat", "30.183871"); Host.setProp("amap.lon", "120.264253")
        row(today, "待配送", "萧山区").findViewById<View>(R.id.layout_small_action).performClick()
        // connectTips appears because the driver stands at the goods; its confirm starts
        // PickUpImgActivity, built by hand next.
        dialog(today, "connectTips").findViewById<View>(R.id.tv_confirm).performClick()
        val pickIntent = Host.nextIntent(main)!!
        val pick = Robolectric.buildActivity(PickUpImgActivity::class.java, pickIntent).setup().get()

        // Pressing ok before any pickup photo is refused with a toast and the screen stays open.
        pick.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(toast("请上传提货照片"))

        pick.findViewById<View>(R.id.img_pickup).performClick()
        // The pickup photo goes through layout_item1 of selectView, the weighing photo below
        // through layout_item2; each upload is awaited on its own store field.
        dialogIn(pick, "selectView").findViewById<View>(R.id.layout_item1).performClick()
        pick(pick, photoDir("pickup"))
        assertTrue(Host.waitUntil { waybill("WBW0000002").get("pickupurl") != null })
        pick.findViewById<View>(R.id.img_bdz).performClick()
        dialogIn(pick, "selectView").findViewById<View>(R.id.layout_item2).performClick()
        pick(pick, photoDir("weigh"))
        assertTrue(Host.waitUntil { waybill("WBW0000002").get("pickupPoundWeightUrl") != null })

        pick.findViewById<View>(R.id.tv_ok).performClick()
        // The photo screen finishes itself; its result is handed to main by hand, which then
        // starts the delivery and shows the toast.
        assertTrue(pick.isFinishing)
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        assertTrue(toast("配送成功！"))
        val w = waybill("WBW0000002")
        // Status moves from 3 to 4, and system records Android, the phone system the tracking menu
        // checks in WaybillMoreTest compare against.
        assertEquals(4L, w.get("status").asLong)
        assertEquals("Android", w.get("system").asString)
        // The stored pickupurl must name a file the store holds.
        assertTrue(store.file(w.get("pickupurl").asString) != null)
        assertTrue(Host.waitUntil { LocationOpenApi.getTrackedNotes().any { it.contains("WBW0000002") } })
        // Tracking starts with a location point of state 2; the unload test expects state 3 when
        // tracking stops.
        assertTrue(Host.waitUntil { store.where("locationPoints") { it.get("waybillId")?.asString == "WBW0000002" && it.get("state")?.asString == "2" }.isNotEmpty() })
        row(today, "配送中", "萧山区")
    }

    @Test
    fun unloadServesStopsTrackingAndSavesPhotoAndElectronicReceipt() {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Driver 13800000042 has the 配送中 waybills used for unloading and for the tracking menu.
        val main = Host.login("13800000042", "123456") as FragmentActivity
        val today = page(main, 3)
        // The driver stands in 西湖区, where the goods go.
        Host.setProp("amap.lat", "30.259245"); Host.setProp("amap.lon", "120.130203")
        // Standing at the destination, the row's action delivers at once with no dialog between.
        rowWith(rows(today), "西湖区").findViewById<View>(R.id.layout_small_action).performClick()
        assertTrue(toast("送达成功！"))
        // Status 5 follows delivery, and tracking of the waybill is stopped.
        assertEquals(5L, waybill("WBW0000003").get("status").asLong)
        assertTrue(Host.waitUntil { LocationOpenApi.getRecordedCalls().any { it.startsWith("stop") && it.contains("WBW0000003") } })
        assertTrue(Host.waitUntil { store.where("locationPoints") { it.get("waybillId")?.asString == "WBW0000003" && it.get("state")?.asString == "3" }.isNotEmpty() })

        // Delivery also starts UpLoadImgActivity, read from main's next intent and built by hand.
        val upIntent = Host.nextIntent(main)!!
        val up = Robolectric.buildActivity(UpLoadImgActivity::class.java, upIntent).setup().get()
        // Uploading before an unload photo is chosen is refused with a toast.
        up.findViewById<View>(R.id.tv_upload).performClick()
        assertTrue(toast("卸货照信息为空！"))
        // img_xhz opens the picker directly, with no selectView dialog as on the pickup screen.
        up.findViewById<View>(R.id.img_xhz).performClick()
        pick(up, photoDir("unload"))
        assertTrue(toast("上传成功"))
        assertTrue(Host.waitUntil { waybill("WBW0000003").get("unloadurl") != null })
        // The company signs electronic receipts: the receipt comes from the server instead of a photo.
        assertTrue(Host.waitUntil { up.findViewById<View>(R.id.layout_dzhd).visibility == View.VISIBLE })
        up.findViewById<View>(R.id.layout_dzhd).performClick()
        assertTrue(Host.waitUntil { waybill("WBW0000003").get("ereceipturl") != null })
        // The receipt picture is fetched back before it can be saved.
        val vm = androidx.lifecycle.ViewModelProvider(up).get(com.quamero.jalnovan.ui.waybill.UpLoadImgViewModel::class.java)
        assertTrue("receipt not loaded, latest ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { vm.isSuccessHDZ })
        up.findViewById<View>(R.id.tv_upload).performClick()
        assertTrue(toast("保存成功！"))
        val w = waybill("WBW0000003")
        // Saving sets status 6 and copies ereceipturl into podurl, so the server's receipt stands
        // where a photo would.
        assertEquals(6L, w.get("status").asLong)
        assertEquals(w.get("ereceipturl").asString, w.get("podurl").asString)
        assertTrue(up.isFinishing)
    }

    @Test
    fun detailShowsWaybillContractAgreesExtraFeeAndChangesWeighedTonnage() {
        val main = main()
        // Tab 1 shows the unfinished page, type 0, which is refreshed before its rows are sought.
        clickTab(main.findViewById(R.id.tabLayout), 1)
        val open = page(main, 0)
        open.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        row(open, "已送达", "萧山区").performClick()
        // Host.next returns the detail activity the row click started.
        val detail = Host.next(main)!!
        assertTrue(Host.waitUntil { detail.findViewById<TextView>(R.id.tv_waybillid).text == "WBW0000007" })
        assertEquals("HT-W-0007", detail.findViewById<TextView>(R.id.tv_htbh).text.toString())

        // Extra fees the driver must answer: agreeing takes the fee off the freight.
        val pay = waybill("WBW0000007").get("driverprice").asDouble
        rowWith(detail.findViewById(R.id.recyclerView), "装卸费").findViewById<View>(R.id.tv_action).performClick()
        dialogIn(detail as FragmentActivity, "AgreeView").findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("处理成功"))
        // The 0.001 delta absorbs floating error in the stored price.
        assertEquals(pay - 50.0, waybill("WBW0000007").get("driverprice").asDouble, 0.001)

        // Weighed tonnage at delivery.
        assertTrue(Host.waitUntil { detail.findViewById<View>(R.id.tv_dw_modify).visibility == View.VISIBLE })
        detail.findViewById<View>(R.id.tv_dw_modify).performClick()
        Host.waitUntil(300) { false }
        detail.findViewById<android.widget.EditText>(R.id.et_input).setText("31.5")
        detail.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("修改成功"))
        // finishWeight holds the typed 31.5 afterwards.
        assertEquals(31.5, waybill("WBW0000007").get("finishWeight").asDouble, 0.001)

        // The signed contract opens in the web page.
        detail.findViewById<View>(R.id.tv_checkagre).performClick()
        // The contract opens as a web page intent whose url must be a file the store holds.
        val web = Host.nextIntent(detail)!!
        assertEquals("电子合同", web.getStringExtra("title"))
        assertTrue(store.file(web.getStringExtra("url")) != null)
    }

    @Test
    fun evaluateSettledWaybillRatesTheShipper() {
        val main = main()
        clickTab(main.findViewById(R.id.tabLayout), 2)
        val done = page(main, 1)
        done.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        row(done, "未评价", "西湖区").findViewById<View>(R.id.tv_action).performClick()
        val view = dialog(done, "EvaluateView")
        // The first of six rating bars gets 4 stars and the others 5, so the stored evaluation
        // must hold one field equal to 4.
        listOf(R.id.rating_bar1, R.id.rating_bar2, R.id.rating_bar3, R.id.rating_bar4, R.id.rating_bar5, R.id.rating_bar6)
            .forEachIndexed { i, id -> view.findViewById<com.cb.ratingbar.CBRatingBar>(id).starProgress = if (i == 0) 4f else 5f }
        view.findViewById<View>(R.id.roundbutton).performClick()
        assertTrue(toast("评价成功"))
        val w = waybill("WBW0000005")
        assertTrue(w.has("evaluateId"))
        // The waybill's evaluateId leads to the record in evaluations, which must name WBW0000005.
        val e = store.byId("evaluations", w.get("evaluateId").asLong)!!
        assertEquals("WBW0000005", e.get("waybillid").asString)
        // Only the presence of a 4 is checked, not which field holds it.
        assertTrue(e.entrySet().any { it.value.asString == "4" })
    }

    @Test
    fun callShipperThroughPrivacyNumberAndNavigateWithMapApp() {
        // An ACTION_CALL intent needs CALL_PHONE granted.
        grant(Manifest.permission.CALL_PHONE)
        val main = main()
        val today = page(main, 3)
        val row = rowWith(rows(today), "货主:已支付")
        row.findViewById<View>(R.id.img_call_phone).performClick()
        // Clicking call makes the server bind a privacy number for WBW0000006; that number then
        // appears in a 呼叫 menu item.
        assertTrue(Host.waitUntil { store.where("mixcomBindings") { it.get("waybillid").asString == "WBW0000006" }.isNotEmpty() })
        val number = store.where("mixcomBindings") { it.get("waybillid").asString == "WBW0000006" }.first().get("number").asString
        clickText(main, "呼叫 ：$number")
        val call = Host.nextIntent(main)!!
        assertEquals(android.content.Intent.ACTION_CALL, call.action)
        // The call goes to the bound number, not to the shipper's own phone.
        assertEquals("tel:$number", call.dataString)

        // Navigation needs the map app: without it the code says so; with it, the route opens there.
        row.findViewById<View>(R.id.layout_guide).performClick()
        dialog(today, "MapTypeView").findViewById<View>(R.id.layout_item1).performClick()
        // Before the map app is installed, choosing it brings the not-installed toast.
        assertTrue(toast("未安装高德地图！"))
        // Installing a package by name in the shadow package manager makes the app count as
        // present.
        shadowOf(main.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.autonavi.minimap"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
        })
        row.findViewById<View>(R.id.layout_guide).performClick()
        dialog(today, "MapTypeView").findViewById<View>(R.id.layout_item1).performClick()
        val nav = Host.nextIntent(main)!!
        // The route uses the amapuri scheme and its dlat is the waybill's tolat.
        assertTrue(nav.dataString!!.startsWith("amapuri://route/plan/"))
        assertTrue(nav.dataString!!.contains("dlat=${waybill("WBW0000006").get("tolat").asString}"))
    }

    @Test
    fun matchmakingWaybillMasksTheMiddleOfTheShipperPhone() {
        // WBW0000006 (business type 5) has shipper phone 13813812345, whose middle repeats its head.
        val row = rowWith(rows(page(main(), 3)), "货主:已支付")
        // Masking goes by position: of the 11 digits the first 3 and last 4 stay, giving 138 +
        // **** + 2345, even though 1381 also starts the number.
        assertEquals("138****2345", row.findViewById<TextView>(R.id.tv_fhr_phone).text.toString())
    }

    @Test
    fun trackingMenuRestartsAndStopsLocationOfWaybillOnTheRoad() {
        val main = Host.login("13800000042", "123456") as FragmentActivity
        val today = page(main, 3)
        // The row from 萧山区 is WBW0000004, the waybill the calls below name.
        val row = rowWith(rows(today), "萧山区")
        row.findViewById<View>(R.id.layout_menu).performClick()
        clickText(main, "重新定位")
        // 重新定位 asks for confirmation in LocationView; after it the SDK records a restart and
        // tracks the waybill again.
        dialog(today, "LocationView").findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(Host.waitUntil { LocationOpenApi.getRecordedCalls().any { it.startsWith("restart") && it.contains("WBW0000004") } })
        assertTrue(Host.waitUntil { LocationOpenApi.getTrackedNotes().any { it.contains("WBW0000004") } })

        row.findViewById<View>(R.id.layout_menu).performClick()
        // 停止定位 opens a list of reasons; choosing 车辆损坏 stops tracking with no further confirmation.
        clickText(main, "停止定位")
        clickText(main, "车辆损坏")
        assertTrue(Host.waitUntil { LocationOpenApi.getRecordedCalls().any { it.startsWith("stop") && it.contains("WBW0000004") } })
        // No tracked note names the waybill once it is stopped.
        assertTrue(Host.waitUntil { LocationOpenApi.getTrackedNotes().none { it.contains("WBW0000004") } })
    }
}
