/*
 * Walks the driver's car and certification screens as a user would, under Robolectric, and checks
 * the results in the server store reached through Host. The helpers lay screens out at 720×1280 so
 * that views and lists render. They click views, texts, list items and dialog buttons. Activities
 * opened for a result, such as the camera or image picker, are run and their result passed back.
 * Photo and recognition input is steered through system properties and files written to temp
 * folders.
 */
package com.quamero.jalnovan

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.quamero.jalnovan.activity.AddNewCarActivity
import com.quamero.jalnovan.activity.CarInfoDetailsActivity
import com.quamero.jalnovan.activity.CertificationCarActivity
import com.quamero.jalnovan.activity.CertificationDriverActivity
import com.quamero.jalnovan.activity.CheckAuthActivity
import com.quamero.jalnovan.activity.CheckCarInfoActivity
import com.quamero.jalnovan.activity.MyCarListActivity
import com.quamero.jalnovan.activity.PreviewActivity
import com.quamero.jalnovan.fragment.MyInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** My cars (list, add, edit, delete), certified cars, driver and car certification, certificate expiry. */
@RunWith(RobolectricTestRunner::class)
class CarTest {

    // ---- reaching screens and acting as the user ----

    private fun show(a: Activity) {
        // Three measure/layout passes at a fixed 720×1280, with 100 ms pauses between them, let
        // views that are added or filled asynchronously after one pass be laid out by the next.
        repeat(3) {
            val root = a.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            Host.waitUntil(100) { false }
        }
    }

    /**
     * The screen is laid out again on every poll, so the text search sees views that were filled
     * after the last layout.
     */
    private fun shows(a: Activity, text: String) = Host.waitUntil { show(a); Host.texts(a.window.decorView).any { it.contains(text) } }

    /**
     * Matches a substring of the latest toast only; an earlier matching toast replaced by a newer
     * one is not found.
     */
    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    private fun store() = Host.server.store()

    /**
     * The cast fails at once if login lands on any screen other than MainActivity.
     */
    private fun login(mobile: String) = Host.login(mobile, "123456") as MainActivity

    private fun clickItem(rv: RecyclerView, pos: Int) {
        @Suppress("UNCHECKED_CAST")
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Builds and binds a fresh holder for pos outside any layout, then clicks its item view.
        // The click works even when the RecyclerView has not laid that row out, as long as the
        // adapter sets the click listener in bind.
        val holder = a.createViewHolder(rv, a.getItemViewType(pos))
        a.bindViewHolder(holder, pos)
        holder.itemView.performClick()
    }

    /** Clicks the visible text [text] under [root] (or its nearest clickable parent). */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? {
            // A view that is not VISIBLE hides its whole subtree from the search.
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            // Children are searched last to first, so when two views carry the same text, the one
            // drawn on top wins.
            if (v is ViewGroup) for (i in (v.childCount - 1) downTo 0) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root) ?: error("no \"$text\" on screen")
        // Climbs from the matched text to the nearest ancestor with a click listener. If none has
        // one, v ends as null and the !! throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        Host.waitUntil(200) { false }
    }

    private fun dialog(a: FragmentActivity, tag: String): View {
        var f: DialogFragment? = null
        // Waits until the fragment with this tag exists and has created its view; the tag doubles
        // as the failure message.
        assertTrue(tag, Host.waitUntil { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.also { f = it }?.view != null })
        return f!!.requireView()
    }

    /** Taps the confirm button of the dialog [tag] (plate check, delete, tips). */
    private fun confirm(a: FragmentActivity, tag: String) {
        // Waits for the dialog's view, taps tv_confirm, then pauses 200 ms so the dialog's action
        // can run.
        dialog(a, tag).findViewById<View>(R.id.tv_confirm).performClick()
        Host.waitUntil(200) { false }
    }

    /** Runs the screen [from] opened for a result (camera, image picker) and hands its answer back. */
    private fun answer(from: Activity) {
        // Takes the next intent the screen started and builds that activity through setup(), so it
        // runs to resumed. Its result code and data are then fed back to from as if it had
        // finished.
        val sent = Host.nextIntent(from)!!
        @Suppress("UNCHECKED_CAST")
        val shown = Robolectric.buildActivity(Class.forName(sent.component!!.className) as Class<Activity>, sent).setup().get()
        shadowOf(from).receiveResult(sent, shadowOf(shown).resultCode, shadowOf(shown).resultIntent)
        Host.waitUntil(300) { false }
    }

    /** The camera "photographs" a card whose recognised fields are [fields]. */
    private fun camera(vararg fields: Pair<String, String>) {
        // Writes an 8×8 PNG into a fresh temp folder. Next to it goes a JSON file, named after the
        // image path plus .json, holding the fields. ocr.camera.image then points at the image for
        // the next capture.
        val img = png(Files.createTempDirectory("ocr").toFile(), "card.png")
        File(img.path + ".json").writeText(JsonObject().apply { fields.forEach { addProperty(it.first, it.second) } }.toString())
        System.setProperty("ocr.camera.image", img.path)
    }

    private fun png(dir: File, name: String) = File(dir, name).also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** Picks a photo for the slot [slot]: the photo dialog's album item, then the picker. */
    private fun pickPhoto(a: FragmentActivity, slot: Int, tips: Int) {
        // imagepicker.dir is set to the folder of a freshly written PNG, so the picker has exactly
        // one photo to offer.
        System.setProperty("imagepicker.dir", png(Files.createTempDirectory("pick").toFile(), "photo.png").parent)
        a.findViewById<View>(slot).performClick()
        dialog(a, "PhotoSelectView").findViewById<View>(R.id.layout_item2).performClick()
        answer(a)
        // The slot's tips text turns to 已通过 once the picked photo is accepted.
        assertTrue(Host.waitUntil { a.findViewById<TextView>(tips).text == "已通过" })
    }

    private fun pickDate(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Confirms whatever date the latest dialog shows, i.e. its default.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
    }

    private fun choose(a: Activity, id: Int, item: String) {
        a.findViewById<View>(id).performClick()
        // The options are searched in the activity's content view rather than in a dialog.
        clickText(a.findViewById(android.R.id.content), item)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** 我的 tab → first grid item [pos] → the screen it opens. */
    private fun myPage(main: MainActivity): MyInfoFragment {
        // Index 3 of the tab strip's first child is the fourth tab, the one that holds
        // MyInfoFragment.
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        show(main)
        return main.supportFragmentManager.fragments.first { it is MyInfoFragment } as MyInfoFragment
    }

    private fun myCars(mobile: String): MyCarListActivity {
        val main = login(mobile)
        // Grid item 1 of the page's recyclerView1 opens the car list.
        clickItem(myPage(main).requireView().findViewById(R.id.recyclerView1), 1)
        return (Host.next(main) as MyCarListActivity).also { show(it) }
    }

    private fun addCarScreen(list: MyCarListActivity): AddNewCarActivity {
        // The right menu icon of the car list opens the add screen.
        list.findViewById<View>(R.id.img_right_menu).performClick()
        return (Host.next(list) as AddNewCarActivity).also { show(it) }
    }

    /** 我的 → avatar → 认证信息 (certified driver) → CheckAuthActivity. */
    private fun checkAuth(mobile: String): CheckAuthActivity {
        val main = login(mobile)
        val my = myPage(main)
        Host.waitUntil(2_000) { false } // the page's own profile request
        my.requireView().findViewById<View>(R.id.img_user).performClick()
        var menu: DialogFragment? = null
        // The avatar menu lives in the page's child fragment manager rather than the activity's,
        // so dialog() cannot find it.
        assertTrue(Host.waitUntil { (my.childFragmentManager.findFragmentByTag("UserClickView") as DialogFragment?)?.also { menu = it }?.view != null })
        // layout_item3 is the menu entry that opens CheckAuthActivity.
        menu!!.requireView().findViewById<View>(R.id.layout_item3).performClick()
        return (Host.next(main) as CheckAuthActivity).also { show(it) }
    }

    /**
     * Looks the car up in the store by plate; this is null before the car is saved and after it is
     * deleted.
     */
    private fun car(plate: String): JsonObject? = store().find("cars", "licenseplateno", plate)

    // ---- my cars ----

    @Test
    fun myCarsListsTheDriversCarsWithTheirState() {
        val list = myCars("13800000601")
        // Two cars with opposite states are expected: one usable and on the network, one neither.
        assertTrue(shows(list, "苏C60101"))
        assertTrue(shows(list, "苏C60102"))
        assertTrue(shows(list, "可用 | 已入网"))
        assertTrue(shows(list, "不可用 | 未入网"))
        assertEquals(2, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aFourthCarCannotBeAdded() {
        val list = myCars("13800000607")
        // The driver already has three cars; the wait makes sure the list has loaded them before
        // add is tapped.
        assertTrue(Host.waitUntil { list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 })
        list.findViewById<View>(R.id.img_right_menu).performClick()
        assertEquals("一个用户最多添加三辆车哦～", ShadowToast.getTextOfLatestToast())
        // No activity may have been started, so the add screen must not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun addCarFromRecognisedLicenceAndCompanyInfo() {
        val list = myCars("13800000604")
        val add = addCarScreen(list)
        // Vehicle licence photo: the recognised plate is not on the platform yet (search says so),
        // the photo is uploaded and the road-transport and business-licence lookups fill their fields.
        camera("号牌号码" to "苏C60401", "品牌型号" to "江淮牌HFC5041", "车辆类型" to "轻型厢式货车",
            "所有人" to "南京添车运输有限公司", "发证单位" to "南京市公安局交通管理局", "车辆识别代号" to "LJ160401000000001",
            "注册日期" to "20230105", "发证日期" to "20230106")
        // img_sb opens the camera. answer returns its shot to the add screen, which then runs
        // recognition, the plate search and the lookups.
        add.findViewById<View>(R.id.img_sb).performClick()
        answer(add)
        assertTrue(Host.waitUntil { ShadowToast.showedToast("未查询到该车辆信息，请手动填写") })
        assertTrue(Host.waitUntil { text(add, R.id.tv_xsz_zy_tips) == "已通过" })
        // The credit code is filled by a lookup after the upload. Once it shows, the plate and
        // permit fields are checked without further waits.
        assertTrue(Host.waitUntil { text(add, R.id.editShxydm) == "91320100MA1X600004" })
        assertEquals("苏C60401", text(add, R.id.editLicenseNo))
        assertEquals("320100604401", text(add, R.id.editDlysz))
        assertEquals("320100600004", text(add, R.id.editJyxkz))

        choose(add, R.id.tv_clfl, "轻型厢式货车")
        choose(add, R.id.tv_cplx, "黄色")
        choose(add, R.id.tv_cd, "4.2米")
        choose(add, R.id.tv_axes_num, "2")
        pickDate(add, R.id.tv_vehicle_license_end_time)
        add.findViewById<EditText>(R.id.editTel).setText("13800000604")
        add.findViewById<EditText>(R.id.editZz).setText("1.8")
        // Both licence photo slots are filled from the album; the tips check inside pickPhoto
        // confirms each one.
        pickPhoto(add, R.id.layout_xsz_z_example, R.id.tv_xsz_z_tips)
        pickPhoto(add, R.id.layout_xsz_f_example, R.id.tv_xsz_f_tips)

        add.findViewById<View>(R.id.tv_save).performClick()
        // Saving first shows the plate confirmation dialog; only after confirming is the car
        // written to the store.
        confirm(add, "showCphTips")
        assertTrue(Host.waitUntil { car("苏C60401") != null })
        // Confirming the success dialog finishes the add screen.
        confirm(add, "successView")
        assertTrue(add.isFinishing)
        val saved = car("苏C60401")!!
        // The stored row ties the car to driver id 604 and keeps the chosen vehicle class as the
        // code H32 rather than its label.
        assertEquals(604L, saved.get("_driverId").asLong)
        assertEquals("H32", saved.get("clfl").asString)
        assertEquals(2, saved.get("axesNum").asInt)
        assertTrue(saved.get("xszUrl").asString.startsWith("files/"))
        // The list reloads on the add event.
        assertTrue(shows(list, "苏C60401"))
    }

    @Test
    fun carSearchFillsTheFormAndAMissingPlateIsRefused() {
        val add = addCarScreen(myCars("13800000601"))
        add.findViewById<View>(R.id.tv_search).performClick()
        // Searching with an empty plate field is refused with a toast.
        assertEquals("请输入车牌号！", ShadowToast.getTextOfLatestToast())

        // The plate is entered in lower case; the filled plate field shows it upper-cased.
        add.findViewById<EditText>(R.id.editinputcph).setText("苏c60102")
        add.findViewById<View>(R.id.tv_search).performClick()
        assertTrue(Host.waitUntil { text(add, R.id.editLicenseNo) == "苏C60102" })
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.layout_info_list).visibility)
        assertEquals("13米", text(add, R.id.tv_cd))
        assertEquals("重型半挂牵引车", text(add, R.id.tv_clfl))
        // The search also shows layout_info_list and fills the length, class and road-transport
        // number from the stored car.
        assertEquals("320100602602", text(add, R.id.editDlysz))

        add.findViewById<EditText>(R.id.editLicenseNo).setText("")
        // With the plate field cleared, save is refused by the form check.
        add.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("车牌号为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editCarChecksTheFormAndSavesTheChanges() {
        val list = myCars("13800000602")
        assertTrue(shows(list, "苏C60201"))
        clickItem(list.findViewById(R.id.recyclerView), 0)
        val details = Host.next(list) as CarInfoDetailsActivity
        show(details)
        assertEquals("苏C60201", text(details, R.id.editLicenseNo))

        // A ten-digit phone fails the phone check; the eleven-digit one below passes.
        details.findViewById<EditText>(R.id.editTel).setText("1390000602")
        details.findViewById<View>(R.id.tv_update).performClick()
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())

        details.findViewById<EditText>(R.id.editTel).setText("13900006020")
        details.findViewById<EditText>(R.id.editZz).setText("2.5")
        choose(details, R.id.tv_axes_num, "3")
        details.findViewById<View>(R.id.tv_update).performClick()
        // The update also goes through the plate confirmation dialog before it is saved.
        confirm(details, "showCphTips")
        assertTrue(toast("修改成功"))
        assertTrue(details.isFinishing)
        val saved = car("苏C60201")!!
        // loadP holds the load text exactly as entered, and drivermobile holds the new phone.
        assertEquals("2.5", saved.get("loadP").asString)
        assertEquals("13900006020", saved.get("drivermobile").asString)
        assertEquals(3, saved.get("axesNum").asInt)
    }

    @Test
    fun deleteCarAfterConfirmation() {
        val list = myCars("13800000603")
        assertTrue(shows(list, "苏C60301"))
        clickItem(list.findViewById(R.id.recyclerView), 0)
        val details = Host.next(list) as CarInfoDetailsActivity
        show(details)
        details.findViewById<View>(R.id.tv_delete).performClick()
        // The delete dialog's message names the plate being deleted.
        assertTrue(dialog(details, "DelCarView").findViewById<TextView>(R.id.tv_msg).text.contains("苏C60301"))
        confirm(details, "DelCarView")
        assertTrue(toast("删除成功"))
        assertNull(car("苏C60301"))
        assertTrue(details.isFinishing)
        // The list empties once it reloads after the delete.
        assertTrue(Host.waitUntil { list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 0 })
    }

    @Test
    fun aCarsOnePhoneShowsOnTheEditAndCertifiedCarPages() {
        // Opens the first row of the car list in the edit screen.
        fun edit(list: MyCarListActivity): CarInfoDetailsActivity {
            assertTrue(shows(list, "苏C60101"))
            clickItem(list.findViewById(R.id.recyclerView), 0)
            return (Host.next(list) as CarInfoDetailsActivity).also { show(it) }
        }
        // Opens the certified-cars tab (index 1) of CheckAuthActivity and reads the phone shown
        // for the first certified car.
        fun certifiedPhone(): String {
            val auth = checkAuth("13800000608")
            (auth.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
            assertTrue(shows(auth, "苏C60101"))
            clickItem(auth.supportFragmentManager.fragments.first { it.javaClass.simpleName == "AuthCarFragment" }
                .requireView().findViewById(R.id.recyclerView), 0)
            return text((Host.next(auth) as CheckCarInfoActivity).also { show(it) }, R.id.editTel)
        }
        // Added with a phone (the plate search fills the rest), it shows that phone on both pages.
        val list = myCars("13800000608")
        val add = addCarScreen(list)
        // The plate search fills the rest of the form; only the phone is typed.
        add.findViewById<EditText>(R.id.editinputcph).setText("苏C60101")
        add.findViewById<View>(R.id.tv_search).performClick()
        assertTrue(Host.waitUntil { text(add, R.id.editLicenseNo) == "苏C60101" })
        add.findViewById<EditText>(R.id.editTel).setText("13900006080")
        add.findViewById<View>(R.id.tv_save).performClick()
        confirm(add, "showCphTips")
        confirm(add, "successView")
        val details = edit(list)
        assertEquals("13900006080", text(details, R.id.editTel))
        assertEquals("13900006080", certifiedPhone())
        // Changed on the edit screen, the new phone shows on both.
        details.findViewById<EditText>(R.id.editTel).setText("13900006081")
        details.findViewById<View>(R.id.tv_update).performClick()
        confirm(details, "showCphTips")
        assertTrue(toast("修改成功"))
        // The edit screen is reopened through a fresh login and list, so the phone is read back
        // rather than taken from the screen still open.
        assertEquals("13900006081", text(edit(myCars("13800000608")), R.id.editTel))
        assertEquals("13900006081", certifiedPhone())
        // The stored car of driver 608 must hold the same phone.
        assertEquals("13900006081", store().first("cars") { it.get("_driverId").asLong == 608L }!!.get("drivermobile").asString)
    }

    // ---- certification ----

    @Test
    fun certifiedCarsOpenTheirDetailsAndPhotos() {
        val auth = checkAuth("13800000601")
        // Index 1 of the tab strip selects the certified-cars tab.
        val tabs = auth.findViewById<CommonTabLayout>(R.id.tabLayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        show(auth)
        assertTrue(shows(auth, "苏C60102"))
        val rv = auth.supportFragmentManager.fragments.first { it.javaClass.simpleName == "AuthCarFragment" }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        clickItem(rv, 0)
        val info = Host.next(auth) as CheckCarInfoActivity
        show(info)
        // Tapping the vehicle-licence photo opens PreviewActivity with the stored file path and
        // the title 行驶证.
        info.findViewById<View>(R.id.img_xsz_zy).performClick()
        val preview = Host.nextIntent(info)!!
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("files/c601-xsz.png", preview.getStringExtra("url"))
        assertEquals("行驶证", preview.getStringExtra("title"))
    }

    @Test
    fun myCertificationShowsThePassedDocuments() {
        val auth = checkAuth("13800000601")
        // Waits for the first tips text; by then the other fields are expected to be filled as
        // well.
        assertTrue(Host.waitUntil { text(auth, R.id.tv_sfz_z_tips) == "已通过" })
        assertEquals("已通过", text(auth, R.id.tv_jsz_zy_tips))
        assertEquals("个人驾驶员", text(auth, R.id.personal_type))
        assertEquals("群众", text(auth, R.id.tv_zzmm))
    }

    @Test
    fun uncertifiedDriverCertifiesThenAddsTheFirstCar() {
        // Camera and storage permissions are granted up front, so the photo slots open without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = login("13800000605")
        // An uncertified driver sees the RZTips dialog at login; confirming it opens driver
        // certification.
        confirm(main, "RZTips")
        val driver = Host.next(main) as CertificationDriverActivity
        show(driver)
        // Waits until the personal type has loaded and is no longer the 请选择 placeholder.
        assertTrue(Host.waitUntil { text(driver, R.id.personal_type).isNotEmpty() && text(driver, R.id.personal_type) != "请选择" })

        driver.findViewById<View>(R.id.tv_next).performClick()
        // Next without the ID front photo is refused.
        assertEquals("请上传身份证正面照片！", ShadowToast.getTextOfLatestToast())

        // Each camera call prepares the fields for the next shot: the ID front, the ID back, then
        // the driving licence.
        camera("name" to "冯认证", "idNumber" to "320100199005056055", "address" to "江苏省南京市鼓楼区")
        driver.findViewById<View>(R.id.layout_sfz_z_example).performClick()
        answer(driver)
        assertTrue(Host.waitUntil { text(driver, R.id.tv_sfz_z_tips) == "已通过" && ShadowToast.getTextOfLatestToast() == "照片上传成功" })
        camera("signDate" to "20200101", "expiryDate" to "20400101")
        driver.findViewById<View>(R.id.layout_sfz_f_example).performClick()
        answer(driver)
        assertTrue(Host.waitUntil { text(driver, R.id.tv_sfz_f_tips) == "已通过" })
        camera("证号" to "320100199005056055", "初次领证日期" to "20120301", "有效期限" to "20220301", "至" to "20320301",
            "发证单位" to "南京市公安局交通管理局", "准驾车型" to "A2")
        driver.findViewById<View>(R.id.layout_jsz_zy_example).performClick()
        answer(driver)
        assertTrue(Host.waitUntil { text(driver, R.id.tv_jsz_zy_tips) == "已通过" })
        // A plain 1 s pause before the rest of the form is completed.
        Host.waitUntil(1_000) { false }
        choose(driver, R.id.tv_zzmm, "群众")
        pickDate(driver, R.id.tv_jsz_nsrq)
        driver.findViewById<View>(R.id.tv_next).performClick()
        assertTrue(toast("提交成功"))
        val d = store().driverByMobile("13800000605")!!
        assertEquals("冯认证", d.get("drivername").asString)
        // After submit, the driver row carries the recognised name, status 3 and an uploaded
        // licence path.
        assertEquals(3, d.get("status").asInt)
        assertTrue(d.get("jszUrl").asString.startsWith("files/"))

        // Step 2: the first car.
        val carStep = Host.next(driver) as CertificationCarActivity
        show(carStep)
        camera("号牌号码" to "苏C60501", "品牌型号" to "福田牌BJ5045", "车辆类型" to "轻型厢式货车",
            "所有人" to "冯认证", "发证单位" to "南京市公安局交通管理局")
        carStep.findViewById<View>(R.id.layout_xsz_zy_example).performClick()
        answer(carStep)
        assertTrue(Host.waitUntil { text(carStep, R.id.tv_xsz_zy_tips) == "已通过" })
        assertTrue(Host.waitUntil { text(carStep, R.id.editDlysz) == "320100605501" })
        choose(carStep, R.id.tv_clfl, "轻型厢式货车")
        choose(carStep, R.id.tv_cplx, "蓝色")
        choose(carStep, R.id.tv_cd, "4.2米")
        choose(carStep, R.id.tv_axes_num, "2")
        pickDate(carStep, R.id.tv_vehicle_license_end_time)
        carStep.findViewById<EditText>(R.id.editTel).setText("13800000605")
        carStep.findViewById<EditText>(R.id.editZz).setText("1.5")
        pickPhoto(carStep, R.id.layout_xsz_z_example, R.id.tv_xsz_z_tips)
        pickPhoto(carStep, R.id.layout_xsz_f_example, R.id.tv_xsz_f_tips)
        carStep.findViewById<View>(R.id.tv_save).performClick()
        confirm(carStep, "showCphTips")
        assertTrue(Host.waitUntil { car("苏C60501") != null })
        assertEquals(605L, car("苏C60501")!!.get("_driverId").asLong)
        confirm(carStep, "successView")
        // Finishing the car step leads back to MainActivity.
        assertEquals(MainActivity::class.java.name, Host.nextIntent(carStep)!!.component!!.className)
    }

    @Test
    fun expiredCertificateIsPromptedAfterTheSafetyQuestion() {
        val main = login("13800000606")
        // For this driver, the safety question dialog shows at login.
        val quiz = dialog(main, "QuesView")
        // measure(0, 0) passes UNSPECIFIED specs. The dialog is laid out repeatedly, for up to 300
        // ms, until the question page has inflated layout_true.
        Host.waitUntil(300) { quiz.measure(0, 0); quiz.layout(0, 0, 720, 1280); quiz.findViewById<View>(R.id.layout_true) != null }
        // Answering the question brings up the certificate expiry dialog CertView.
        quiz.findViewById<View>(R.id.layout_true).performClick()
        val tips = dialog(main, "CertView")
        assertTrue(tips.findViewById<TextView>(R.id.tv_tips).text.contains("身份证已于"))
        tips.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the expiry notice opens driver certification.
        assertEquals(CertificationDriverActivity::class.java.name, Host.nextIntent(main)!!.component!!.className)
    }
}
