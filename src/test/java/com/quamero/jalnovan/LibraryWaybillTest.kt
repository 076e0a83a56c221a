/*
 * Walks the undone-waybill tab of the library through a waybill's life: acceptance with a bank
 * card, face check and contract signing, pickup with a photo, unloading with unload and receipt
 * photos, the tax platform upload and rating. Results are checked in the server store and in the
 * location collection manager's recorded calls. Each test logs in as one driver of the 177000003xx
 * set, finds a row of the recycler list by its goods name and taps its action. Screens opened for
 * a result are built by hand from the captured intent, and their result is fed back to the caller.
 * System properties set through Host.setProp steer face capture, the reported district and the
 * picker's directory; Host.restoreProps runs after every test.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.navi.AmapNaviPage
import com.beltara.mdp.MDPLocationCollectionManager
import com.google.gson.JsonObject
import com.jalnovan.library.R
import com.jalnovan.library.ui.activity.GoodsDetailsActivity
import com.jalnovan.library.ui.activity.JalnoVanMainActivity
import com.jalnovan.library.ui.activity.PreviewAgreActivity
import com.jalnovan.library.ui.activity.TakePicActivity
import com.jalnovan.library.ui.activity.UploadPSImgActivity
import com.jalnovan.library.ui.activity.UploadSDImgActivity
import com.jalnovan.library.ui.fragment.JalnoVanOrderFragment
import com.jalnovan.library.ui.fragment.JalnoVanWWCFragment
import com.lzy.imagepicker.ui.ImageGridActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The library's waybill jobs on the undone tab (seed-library-waybill.json, drivers 177000003xx). */
@RunWith(RobolectricTestRunner::class)
class LibraryWaybillTest {
    /**
     * A getter, so each access reads the store the shared server holds at that moment.
     */
    private val store get() = Host.server.store()

    @Before
    fun freshRouter() = Host.freshRouter()

    @After
    fun restoreProps() = Host.restoreProps()


    /** Driver 177000003[n] starts the library; its undone-waybill tab. */
    private fun start(n: Int): Pair<JalnoVanMainActivity, JalnoVanWWCFragment> {
        // The index is zero-padded to two digits, so start(1) logs in 17700000301 and start(7)
        // 17700000307.
        val main = Launcher.startLibrary("177000003%02d".format(n), "123456")
        val order = main.supportFragmentManager.fragments.filterIsInstance<JalnoVanOrderFragment>().first()
        // Pairs the main activity with the undone page nested in the waybill fragment's child
        // manager.
        return main to order.childFragmentManager.fragments.filterIsInstance<JalnoVanWWCFragment>().first()
    }

    private fun waybill(id: String): JsonObject = store.find("libWaybills", "id", id)!!
    /**
     * Stops are kept in order in cspsWaybillDestinationList, so index i is the i-th stop.
     */
    private fun destination(w: JsonObject, i: Int): JsonObject = w.getAsJsonArray("cspsWaybillDestinationList")[i].asJsonObject
    private fun str(o: JsonObject?, f: String) = Json.str(o, f)

    /** The row of the undone list showing goods [goods] (the list is laid out to find it). */
    private fun row(wwc: Fragment, goods: String): View {
        val list = wwc.requireView().findViewById<RecyclerView>(R.id.wwc_RecyclerView)
        var found: View? = null
        Host.waitUntil {
            // A RecyclerView creates rows only during layout, which nothing triggers here, so each
            // poll measures and lays it out at 720 by 20000 pixels; the tall height leaves room
            // for every row of the short list.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 20000)
            // Rows are matched by the goods name in tv_hwmc; the first match wins.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_hwmc).text == goods }
            found != null
        }
        return found ?: throw AssertionError("no row $goods")
    }

    private fun menu(wwc: Fragment, goods: String): TextView = row(wwc, goods).findViewById(R.id.tv_menu)

    /** Taps the row's action; the first tap finds no position yet and starts a fix, the second goes on. */
    private fun tapWhereLocated(wwc: Fragment, goods: String) {
        menu(wwc, goods).performClick()
        assertTrue(toast("定位信息为空！"))
        // Gives the position request time to deliver before the second tap; the row is looked up
        // again, as the list may have been rebound.
        Host.waitUntil(300) { false }
        menu(wwc, goods).performClick()
    }

    private fun dialog(fm: androidx.fragment.app.FragmentManager, tag: String): View {
        var v: View? = null
        // Counts the dialog fragment only once it is added and has a view, so one still being
        // committed is skipped.
        Host.waitUntil { v = (fm.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view; v != null }
        return v ?: throw AssertionError("no dialog $tag")
    }

    /**
     * Pre-order depth-first search returning the first view that passes test, or null.
     */
    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    /**
     * Clicks the Button whose text equals text exactly, and fails when there is none.
     */
    private fun button(root: View, text: String) = (find(root) { it is Button && it.text == text } ?: throw AssertionError("no $text")).performClick()

    /** Picks the list item of [root] whose text holds [text]. */
    private fun choose(root: View, text: String) {
        val list = find(root) { it is ListView } as ListView
        // Matches on the item's toString, so a bank card is picked by the digits it shows, such as
        // (7301); the first matching position wins, and none matching throws.
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains(text) }
        // A fresh view for that position is passed to performItemClick, as the dialog's list may
        // have no laid-out children.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    }

    /** Answers the latest alert showing [text]. */
    private fun answer(text: String, which: Int = DialogInterface.BUTTON_POSITIVE) {
        // Waits for the latest alert to be showing with the text, so an older dismissed alert with
        // the same text does not count.
        assertTrue("no alert $text", Host.waitUntil {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { Host.texts(it.window!!.decorView).contains(text) } == true
        })
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
    }

    /**
     * showedToast matches any toast shown so far in the test, not just the latest, so two toasts
     * raised back to back can both be checked; the result is asserted here and also returned.
     */
    private fun toast(text: String): Boolean = Host.waitUntil { ShadowToast.showedToast(text) }.also {
        assertTrue("no toast $text, latest ${ShadowToast.getTextOfLatestToast()}", it)
    }

    private fun image(name: String): java.io.File {
        // A 40 by 30 solid-colour PNG in a temp file, giving uploads real image bytes to compare.
        val f = java.io.File.createTempFile(name, ".png")
        val bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.rgb(40, 120, 200))
        f.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /** Takes a photo for the image view [id] of [screen] through its choice dialog and the picker. */
    private fun photo(screen: Activity, id: Int, name: String): java.io.File {
        // Each photo gets its own temp directory holding only its copy, so that directory contains
        // this one image.
        val dir = java.nio.file.Files.createTempDirectory(name).toFile()
        val file = image(name).copyTo(java.io.File(dir, "$name.png"))
        screen.findViewById<View>(id).performClick()
        // The image view opens a choice dialog, and the camera entry is picked.
        choose(ShadowDialog.getLatestDialog().window!!.decorView, "拍照")
        // The picker's directory property is set before the picker screen is built from the
        // captured intent.
        Host.setProp("imagepicker.dir", dir.absolutePath)
        val intent = Host.nextIntent(screen)!!
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, intent).setup().get()
        // The picker's result code and intent go back to the screen as the answer to the intent it
        // sent; the file is returned for byte comparisons.
        shadowOf(screen).receiveResult(intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        return file
    }

    /** Starts the screen [from] asked for with its intent, runs [work] on it, and hands its result back. */
    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, work: (T) -> Unit) {
        // The screen comes from the next intent the caller started, and it must be of class cls.
        val intent = Host.nextIntent(from)!!
        assertEquals(cls.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        work(screen)
        // The result is delivered only once the screen is finishing, after it has set its result.
        assertTrue("${cls.simpleName} stays open", Host.waitUntil { screen.isFinishing })
        shadowOf(from).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Report rows the server keeps for a waybill and report type, with both fields compared as
     * strings.
     */
    private fun alctResults(id: String, type: String) = store.where("libAlctResults") { Json.same(it, "waybillId", id) && Json.same(it, "type", type) }
    /**
     * Waits until any recorded call of the location collection manager starts with the prefix, so
     * the rest of the call's text may vary.
     */
    private fun mdp(call: String) = Host.waitUntil { MDPLocationCollectionManager.getRecordedCalls().any { it.startsWith(call) } }
    /**
     * The last navigation route request as text, or empty when none was made, so contains checks
     * simply fail.
     */
    private fun lastRoute() = AmapNaviPage.getInstance().routeRequests.lastOrNull()?.toString() ?: ""

    @Test
    fun acceptTakesTheWaybillAfterBankCardFaceCheckAndSigning() {
        Host.setProp("jalnovan.face.appid", "LIBFACE")
        // The capture property points at a real image for the face check, unlike the test that
        // sets it to null.
        Host.setProp("face.capture", image("face").absolutePath)
        val (_, wwc) = start(1)
        // The first tap on an unaccepted waybill opens the bank-card chooser dialog.
        menu(wwc, "钢卷").performClick()
        choose(dialog(wwc.childFragmentManager, "selectBankView"), "(7301)")
        // Choosing the card leads to a face check prompt; confirming it runs the capture.
        answer("请进行刷脸认证！")
        assertTrue(toast("接单成功！"))
        val w = waybill("LWB300001")
        // Acceptance sets stauts to 3 and records the chosen card's id.
        assertEquals("3", str(w, "stauts"))
        assertEquals("17301", str(w, "chooseBankCardId"))
        assertTrue(store.where("libFaceSigns") { Json.same(it, "account", "17700000301") && Json.same(it, "statu", "1") }.isNotEmpty())
        // The driver's contract (own card) and the company's are signed for the waybill.
        assertTrue(Host.waitUntil { store.where("libAgreements") { Json.same(it, "rowid", "LWB300001") }.size == 2 })
        // With the driver's own card, the driver's agreement has userType 1 and carries the full
        // card number.
        val mine = store.first("libAgreements") { Json.same(it, "rowid", "LWB300001") && Json.same(it, "account", "17700000301") }
        assertEquals("1", str(mine, "userType"))
        assertEquals("6217000000000017301", str(mine, "bank_user_account"))
        // The company's agreement is stored with userType 2.
        assertEquals("2", str(store.first("libAgreements") { Json.same(it, "rowid", "LWB300001") && Json.same(it, "account", "13917300000") }, "userType"))
        assertTrue(Host.waitUntil { menu(wwc, "钢卷").text == "配 送" })
    }

    @Test
    fun acceptNeedsABankCardAndAPassedFaceCheck() {
        Host.setProp("jalnovan.face.appid", "LIBFACE")
        // With a null capture there is no face image for the check.
        Host.setProp("face.capture", null)
        val (_, wwc) = start(6)
        menu(wwc, "化肥").performClick()
        // Without a card on file the first tap stops at a prompt to bind one.
        assertTrue(toast("银行卡信息为空！请绑定银行卡"))

        // A card is inserted for user 17306, so the retry offers card (7306).
        store.insert("libCards", JsonObject().apply {
            addProperty("id", "17396"); addProperty("_userId", "17306"); addProperty("bankName", "农业银行")
            addProperty("ownerName", "韦新"); addProperty("cardNo", "6228000000000017306")
        })
        menu(wwc, "化肥").performClick()
        choose(dialog(wwc.childFragmentManager, "selectBankView"), "(7306)")
        answer("请进行刷脸认证！")
        // No face in front of the camera: the check fails and the result is kept as not passed.
        assertTrue(toast("认证失败未检测到人脸"))
        // The failed check's dialog goes on with its continue button, after which the not-passed
        // result is stored.
        button(dialog(wwc.childFragmentManager, "showFaceTestView"), "继续")
        assertTrue(Host.waitUntil { store.where("libFaceSigns") { Json.same(it, "account", "17700000306") }.isNotEmpty() })
        val sign = store.first("libFaceSigns") { Json.same(it, "account", "17700000306") }
        assertEquals("0", str(sign, "statu"))
        assertEquals("1", str(sign, "fromStatus"))
        // After a pause the waybill's stauts is still 0 and no acceptance toast has appeared.
        Host.waitUntil(500) { false }
        assertEquals("0", str(waybill("LWB300006"), "stauts"))
        assertFalse(ShadowToast.showedToast("接单成功！"))
    }

    @Test
    fun faceCheckedDriverAcceptsAtOnceSigningForAnotherOwnersCardButNotACancelledWaybill() {
        // Choosing a card accepts at once here, with no face prompt.
        val (_, wwc) = start(7)
        menu(wwc, "饲料").performClick()
        choose(dialog(wwc.childFragmentManager, "selectBankView"), "(7307)")
        assertTrue(toast("接单成功！"))
        assertFalse(ShadowAlertDialog.getLatestAlertDialog()?.let { Host.texts(it.window!!.decorView).contains("请进行刷脸认证！") } == true)
        assertTrue(Host.waitUntil { store.first("libAgreements") { Json.same(it, "rowid", "LWB300007") && Json.same(it, "account", "17700000307") } != null })
        val agreement = store.first("libAgreements") { Json.same(it, "rowid", "LWB300007") && Json.same(it, "account", "17700000307") }!!
        // For another owner's card the agreement has userType 3, names that owner and holds isSelf
        // 1 in its terms.
        assertEquals("3", str(agreement, "userType"))
        assertEquals("韦家", str(agreement, "bank_user_name"))
        assertEquals("1", str(agreement.getAsJsonObject("terms"), "isSelf"))

        // The shipper cancels the other waybill while the list still offers it.
        assertTrue(Host.waitUntil { menu(wwc, "饲料").text == "配 送" })
        // Changing the stored waybill directly leaves the stale row on screen, so the server's
        // status check is what rejects the acceptance.
        waybill("LWB300017").addProperty("stauts", "1")
        menu(wwc, "棉花").performClick()
        choose(dialog(wwc.childFragmentManager, "selectBankView"), "(7307)")
        assertTrue(toast("运单状态已改变，不能接单"))
        assertEquals("1", str(waybill("LWB300017"), "stauts"))
    }

    @Test
    fun pickupUploadsThePhotoStartsTheWaybillAndReportsToAlct() {
        // The reported district matches this waybill's loading district, so pickup is allowed.
        Host.setProp("amap.district", "江宁区")
        val (main, wwc) = start(2)
        tapWhereLocated(wwc, "水泥")
        var photo: java.io.File? = null
        // Pickup opens the pickup-photo screen for a result; the photo is kept to compare with the
        // stored pickImg bytes.
        forResult(main, UploadPSImgActivity::class.java) { photo = photo(it, R.id.img_thz, "pickup") }
        assertTrue(toast("配送成功！"))
        val w = waybill("LWB300002")
        // Pickup moves stauts from 3 to 4.
        assertEquals("4", str(w, "stauts"))
        assertTrue(photo!!.readBytes().contentEquals(store.file(str(w, "pickImg"))!!.bytes()))
        // The pickup also goes to the location collection manager with the waybill and enterprise
        // code, and a report of type 3 is stored as successful.
        assertTrue(mdp("pickup shipment=LWB300002 enterprise=LALCT3"))
        assertTrue(Host.waitUntil { alctResults("LWB300002", "3").any { Json.same(it, "isSuccess", "Y") } })
        assertTrue(Host.waitUntil { menu(wwc, "水泥").text == "送 达" })
    }

    @Test
    fun pickupOnlyAtTheLoadingDistrictAndAFailedAlctReportIsSent() {
        Host.setProp("amap.district", "江宁区")
        val (main, wwc) = start(2)
        tapWhereLocated(wwc, "砂石")
        // This waybill loads in another district, so a map dialog names both and no pickup starts.
        val map = dialog(wwc.childFragmentManager, "LocationMapView")
        assertTrue(Host.texts(map).contains("你当前处于 [ 江宁区 ] 请到 [南京市 - 浦口区 ]提货!"))
        button(map, "导航")
        assertTrue(lastRoute().contains("浦口区码头5号"))
        assertEquals("3", str(waybill("LWB300012"), "stauts"))

        // A waybill of an enterprise the driver is not registered with at ALCT.
        menu(wwc, "石灰").performClick()
        forResult(main, UploadPSImgActivity::class.java) { photo(it, R.id.img_thz, "lime") }
        assertTrue(toast("配送成功！"))
        assertEquals("4", str(waybill("LWB300022"), "stauts"))
        // The report is stored under type 4 with isSuccess N and a result starting with the
        // failure prefix, while the waybill still moves to 4.
        assertTrue(Host.waitUntil { alctResults("LWB300022", "4").isNotEmpty() })
        val report = alctResults("LWB300022", "4").first()
        assertEquals("N", str(report, "isSuccess"))
        assertTrue(str(report, "result")!!.startsWith("提货失败！原因："))
    }

    @Test
    fun unloadAtTheLastStopFromTheDetailsUploadsPhotosDeliversAndRates() {
        Host.setProp("amap.district", "工业园区")
        val (main, wwc) = start(3)
        tapWhereLocated(wwc, "钢管")
        // A waybill with several stops opens its details instead of acting from the row.
        val details = Host.next(main) as GoodsDetailsActivity
        val list = details.findViewById<ListView>(R.id.listView)
        // Stop 0 is already delivered, so stop 1 is the last one left.
        assertEquals("已送达", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tv_menu).text)
        list.adapter.getView(1, null, list).findViewById<View>(R.id.tv_menu).performClick()
        // The positive answer to the fee-collection question is stored as isEntrust Y.
        answer("是否代收费用?")
        forResult(details, UploadSDImgActivity::class.java) { sd ->
            photo(sd, R.id.img_xhz, "unload")
            assertTrue(toast("卸货照上传成功！"))
            photo(sd, R.id.img_hdz, "receipt")
            assertTrue(toast("回单照上传成功！"))
            // Each photo is uploaded as soon as it is taken; the confirm button then sends them to
            // the tax platform and closes the screen.
            sd.findViewById<View>(R.id.btn_ok).performClick()
            assertTrue(toast("税务平台回单照上传成功！"))
        }
        assertTrue(toast("送达成功"))
        val w = waybill("LWB300003")
        // Delivering the last stop sets stauts 5 and marks that stop delivered, with both image
        // files in the store.
        assertEquals("5", str(w, "stauts"))
        val stop = destination(w, 1)
        assertEquals("Y", str(stop, "isDelivers"))
        assertEquals("Y", str(stop, "isEntrust"))
        assertTrue(store.file(str(stop, "unloadImg")) != null && store.file(str(stop, "receiptImg")) != null)
        // Both images reach the location collection manager, reports of types 11 and 13 are
        // stored, and unload and pod calls follow.
        assertTrue(mdp("uploadUnloadImage shipment=LWB300003 enterprise=LALCT3 file=unload"))
        assertTrue(mdp("uploadPODImage shipment=LWB300003 enterprise=LALCT3 file=pod"))
        assertTrue(alctResults("LWB300003", "11").isNotEmpty() && alctResults("LWB300003", "13").isNotEmpty())
        assertTrue(mdp("unload shipment=LWB300003") && mdp("pod shipment=LWB300003"))

        // Delivered: the driver rates the waybill.
        val rate = dialog(details.supportFragmentManager, "EvaluateView")
        // Collects views level by level from the dialog's root until a level is empty, then keeps
        // the RatingBars in that breadth-first order; the first becomes platformStar and the
        // second consignorStar.
        val stars = generateSequence(listOf(rate)) { vs -> vs.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<RatingBar>().toList()
        stars[0].rating = 4f
        stars[1].rating = 3f
        button(rate, "提交")
        assertTrue(Host.waitUntil { store.find("libEvaluations", "waybillId", "LWB300003") != null })
        val e = store.find("libEvaluations", "waybillId", "LWB300003")
        assertEquals("4", str(e, "platformStar"))
        assertEquals("3", str(e, "consignorStar"))
    }

    @Test
    fun singleStopUnloadMayBeRatedNeedsBothPhotosAndAsksWhoCollects() {
        Host.setProp("amap.district", "工业园区")
        val (main, wwc) = start(3)
        tapWhereLocated(wwc, "玻璃")
        // A single-stop waybill asks for a rating first; cancelling skips the evaluation, but the
        // flow still goes on to unloading.
        button(dialog(wwc.childFragmentManager, "EvaluateView"), "取消")
        forResult(main, UploadSDImgActivity::class.java) { sd ->
            sd.findViewById<View>(R.id.btn_ok).performClick()
            assertTrue(toast("请上传卸货照片"))
            photo(sd, R.id.img_xhz, "glass")
            assertTrue(toast("卸货照上传成功！"))
            sd.findViewById<View>(R.id.btn_ok).performClick()
            assertTrue(toast("请上传回单照"))
            photo(sd, R.id.img_hdz, "glassReceipt")
            assertTrue(toast("回单照上传成功！"))
            sd.findViewById<View>(R.id.btn_ok).performClick()
        }
        // Here the fee question comes after the photo screen closes; the negative answer is stored
        // as isEntrust N.
        answer("是否代收费用?", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(toast("送达成功！"))
        val w = waybill("LWB300013")
        assertEquals("5", str(w, "stauts"))
        assertEquals("N", str(destination(w, 0), "isEntrust"))
        // With one stop a sign call is made besides unload and pod, and a type 7 report is stored
        // as successful.
        assertTrue(mdp("unload shipment=LWB300013") && mdp("sign shipment=LWB300013") && mdp("pod shipment=LWB300013"))
        assertTrue(Host.waitUntil { alctResults("LWB300013", "7").any { Json.same(it, "isSuccess", "Y") } })
        // No evaluation is stored, since the rating was cancelled.
        assertNull(store.find("libEvaluations", "waybillId", "LWB300013"))
    }

    @Test
    fun receiptPhotosAreTakenAndSentToTheTaxPlatform() {
        val (main, wwc) = start(4)
        // This waybill's action opens the photo screen directly, without the position step.
        menu(wwc, "木板").performClick()
        val pz = Host.next(main) as TakePicActivity
        photo(pz, R.id.img_xhz, "podUnload")
        assertTrue(toast("卸货照上传成功！"))
        photo(pz, R.id.img_hdz, "podReceipt")
        assertTrue(toast("回单照上传成功！"))
        pz.findViewById<View>(R.id.btn_ok).performClick()
        // Confirming sends both photos to the tax platform, each with its own toast, and then the
        // screen finishes.
        assertTrue(toast("卸货照片上传成功！"))
        assertTrue(toast("回单照片上传成功！"))
        assertTrue(Host.waitUntil { pz.isFinishing })
        assertTrue(mdp("uploadUnloadImage shipment=LWB300004 enterprise=LALCT3 file=unload"))
        assertTrue(mdp("uploadPODImage shipment=LWB300004 enterprise=LALCT3 file=pod"))
        assertTrue(alctResults("LWB300004", "11").isNotEmpty() && alctResults("LWB300004", "13").isNotEmpty())
    }

    @Test
    fun receiptPhotosAlreadyOnTheServerAreSentWithoutRetaking() {
        // The stop gets stored image ids before login, so the screen finds both photos already on
        // the server.
        val stop = destination(waybill("LWB300014"), 0)
        stop.addProperty("unloadImg", store.putFile("u.png", "image/png", image("oldUnload").readBytes()))
        stop.addProperty("receiptImg", store.putFile("r.png", "image/png", image("oldReceipt").readBytes()))
        val (main, wwc) = start(4)
        menu(wwc, "木箱").performClick()
        val pz = Host.next(main) as TakePicActivity
        // A fixed pause while the screen loads the stored photos.
        Host.waitUntil(3_000) { false }
        // Both photos are loaded, but leaving before the tax platform has them asks first.
        pz.onBackPressed()
        answer("税务平台未上传，点击上传")
        assertFalse(pz.isFinishing)
        // Confirming without retaking sends the stored receipt photo and closes the screen.
        pz.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(Host.waitUntil { pz.isFinishing })
        assertTrue(mdp("uploadPODImage shipment=LWB300014"))
        assertTrue(alctResults("LWB300014", "13").isNotEmpty())
    }

    @Test
    fun contractNavigationAndRatingFromTheWaybillList() {
        Host.setProp("amap.district", "工业园区")
        val (main, wwc) = start(5)
        // One stop: navigation starts at once; a stop without its place name cannot be navigated to.
        row(wwc, "纸箱").findViewById<View>(R.id.tv_guide).performClick()
        // Routes are read from the navigation page's recorded route requests.
        assertTrue(lastRoute().contains("苏州工业园区6号"))
        row(wwc, "纸板").findViewById<View>(R.id.tv_guide).performClick()
        assertTrue(toast("到货地地址为空！"))

        // Several stops: the details show the signed contract and navigate to each stop.
        row(wwc, "纸浆").findViewById<View>(R.id.cardview).performClick()
        val details = Host.next(main) as GoodsDetailsActivity
        // The agreement entry turns visible only after the details have loaded.
        assertTrue(Host.waitUntil { details.findViewById<View>(R.id.layout_agre).visibility == View.VISIBLE })
        val list = details.findViewById<ListView>(R.id.listView)
        // Stop 1's guide button navigates to that stop's address.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.tv_guide).performClick()
        assertTrue(lastRoute().contains("吴中区仓库9号"))
        details.findViewById<View>(R.id.layout_agre).performClick()
        val preview = Host.next(details) as PreviewAgreActivity
        // The preview loads a URL on the test server, whose stored file holds the contract page
        // for this waybill.
        val url = shadowOf(preview.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(url.startsWith(System.getProperty("jalnovan.server.url")))
        val page = String(store.file(url)!!.bytes())
        assertTrue(page.contains("LC17305") && page.contains("韦看"))

        // Delivering a single stop starts with rating the waybill.
        tapWhereLocated(wwc, "纸板")
        val rate = dialog(wwc.childFragmentManager, "EvaluateView")
        button(rate, "提交")
        // Submitting the rating moves straight on to the unload photo screen.
        assertEquals(UploadSDImgActivity::class.java.name, Host.nextIntent(main)!!.component!!.className)
        assertTrue(Host.waitUntil { store.find("libEvaluations", "waybillId", "LWB300025") != null })
        // Submitting without touching the stars stores a platform rating of 5.
        assertEquals("5", str(store.find("libEvaluations", "waybillId", "LWB300025"), "platformStar"))
    }
}
