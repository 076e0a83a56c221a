/*
 * Runs the library module's certification wizard, its record viewer, and the wallet's bank-card
 * and withdraw screens end to end under Robolectric, against the in-process backend that Host
 * starts. Each test logs a seeded driver in through Launcher.startLibrary, drives screens by
 * clicking views and pumping the main looper with Host.waitUntil, then checks both what the
 * screens show and what the backend's store now holds. Camera, OCR and image-picker screens are
 * fed through system properties that point at temporary PNG files. Activities started for a result
 * are built by hand, and their results are handed back with receiveResult.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.ui.activity.CheckRzMsgActivity
import com.jalnovan.library.ui.activity.JalnoVanAddCardActivity
import com.jalnovan.library.ui.activity.JalnoVanCardActivity
import com.jalnovan.library.ui.activity.JalnoVanMainActivity
import com.jalnovan.library.ui.activity.JalnoVanRZBankCardActivity
import com.jalnovan.library.ui.activity.JalnoVanRZCarActivity
import com.jalnovan.library.ui.activity.JalnoVanRZImgActivity
import com.jalnovan.library.ui.activity.JalnoVanRZTextActivity
import com.jalnovan.library.ui.activity.TXMoneyListActivity
import com.jalnovan.library.ui.activity.TXRecordActivity
import com.jalnovan.library.ui.fragment.JalnoVanBankCardFragment
import com.jalnovan.library.ui.fragment.JalnoVanCarFragment
import com.jalnovan.library.ui.fragment.JalnoVanMyInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanUserFragment
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.quamero.jalnovan.activity.LoginActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** The library's certification, its view, and the bank cards and withdraw lists (seed-library-cert.json, drivers 177000001xx). */
@RunWith(RobolectricTestRunner::class)
class LibraryCertTest {
    /**
     * A getter rather than a stored value, so every read goes through Host.server; the first read
     * also starts the server, which is lazy.
     */
    private val store get() = Host.server.store()

    /**
     * Runs before every test so that ARouter's static init flags from an earlier test in the same
     * JVM do not leak into this one.
     */
    @Before
    fun freshRouter() = Host.freshRouter()

    /**
     * Every seeded driver here uses the same password. startLibrary's check() throws unless the
     * login answer's code is 200, so an unknown mobile ends the test before any screen opens.
     */
    private fun start(mobile: String): JalnoVanMainActivity = Launcher.startLibrary(mobile, "123456")

    /**
     * Returns the first attached fragment of type T, found by filterIsInstance. first() throws
     * NoSuchElementException when none is attached, so call it only once the activity's setup has
     * added that fragment.
     */
    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * getLatestAlertDialog is null until some alert dialog has been shown, so callers first wait
     * with dialogShows before they confirm.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Polls for up to the default 30 seconds until the newest alert dialog is showing and one of
     * its visible TextViews reads exactly [text]. The trailing == true turns the null for "no
     * dialog yet" into false.
     */
    private fun dialogShows(text: String) = Host.waitUntil {
        ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && Host.texts(it.window!!.decorView).contains(text) } == true
    }

    /**
     * Only the latest toast is compared, so a later toast can hide an earlier match; that is why
     * tap resets the toasts first. The failure message carries both the expected text and what was
     * actually shown.
     */
    private fun toast(text: String) = assertTrue("$text / ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { ShadowToast.getTextOfLatestToast() == text })

    /**
     * The condition never holds, so this just pumps the main looper for about one second, in 20 ms
     * steps. That lets pending network callbacks and the UI work they trigger land, and the false
     * it returns is ignored.
     */
    private fun settle() = Host.waitUntil(1_000) { false }

    /** Taps [id] of [a] and waits for the toast [message] (toasts shown before do not count). */
    private fun tap(a: Activity, id: Int, message: String) {
        // Without this reset, a toast with the same text left by an earlier step would satisfy the
        // wait before the click had any effect.
        ShadowToast.reset()
        a.findViewById<View>(id).performClick()
        toast(message)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * containsAll ignores order and repeats, and Host.texts skips views that are not VISIBLE.
     */
    private fun shows(a: Activity, vararg texts: String) = Host.waitUntil { Host.texts(a.window.decorView).containsAll(texts.toList()) }

    /**
     * Writes an 8x8 RGB PNG into [dir] and returns the file. Its pixels do not matter; it only has
     * to decode as an image.
     */
    private fun png(dir: File, name: String) = File(dir, name).also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** Starts what [from] opened for a result (camera, picker, list), lets [act] work on it, and hands its answer back. */
    private fun forResult(from: Activity, act: (Activity) -> Unit = {}): Activity {
        // This is the next started intent that is not a permission request, and !! fails the test
        // if none arrives within 30 seconds.
        val sent = Host.nextIntent(from)!!
        @Suppress("UNCHECKED_CAST")
        val shown = Robolectric.buildActivity(Class.forName(sent.component!!.className) as Class<Activity>, sent).setup().get()
        act(shown)
        // The result is read only after the shown activity has finished itself; any later change
        // to its result would otherwise be missed.
        assertTrue(Host.waitUntil { shown.isFinishing })
        // The result is delivered as onActivityResult on [from], paired with the original intent
        // so the request code matches the one used when starting.
        shadowOf(from).receiveResult(sent, shadowOf(shown).resultCode, shadowOf(shown).resultIntent)
        return shown
    }

    /** Taps [button] of [a]; the OCR camera "photographs" a paper whose recognised fields are [recognised]; waits for the photo's upload if [uploads]. */
    private fun ocr(a: Activity, button: Int, recognised: String, uploads: Boolean = true) {
        // The file count is taken before the click, so the wait below can tell a new upload from
        // uploads done earlier in the test.
        val files = store.files().size
        val img = png(Files.createTempDirectory("ocr").toFile(), "paper.png")
        // The recognised fields sit beside the image as "<image path>.json", and the image path is
        // published through the ocr.camera.image property.
        File(img.path + ".json").writeText(recognised)
        System.setProperty("ocr.camera.image", img.path)
        // Lets earlier callbacks finish before the click, so the capture starts from a settled
        // screen.
        settle()
        a.findViewById<View>(button).performClick()
        forResult(a)
        // Callers pass uploads = false for bank-card reads. In that case no growth of the store's
        // files is waited for.
        if (uploads) assertTrue(Host.waitUntil { store.files().size > files })
        settle()
    }

    /** Taps the photo slot [slot] of the photo step, chooses 相册 in its menu and picks a photo, which is uploaded. */
    private fun pickPhoto(a: Activity, slot: Int) {
        val files = store.files().size
        // The picker directory holds only photo.png, a fresh temp directory for each call.
        System.setProperty("imagepicker.dir", png(Files.createTempDirectory("pick").toFile(), "photo.png").parent)
        ShadowToast.reset()
        a.findViewById<View>(slot).performClick()
        // Index 1 is the second entry of the slot's menu, which is the album choice in the doc
        // comment.
        chooseInMenu(1)
        forResult(a)
        // Waits for the store's files to grow, then for the success toast, so both the upload and
        // the screen's reaction are seen.
        assertTrue(Host.waitUntil { store.files().size > files })
        toast("上传成功！")
        settle()
    }

    /** Chooses item [pos] of the bottom menu (SelectDialog) now showing. */
    private fun chooseInMenu(pos: Int) {
        // Pumps the looper for about 300 ms so the SelectDialog is shown before it is read. The
        // list id comes from the app module's R, not the library's.
        Host.waitUntil(300) { false }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(com.quamero.jalnovan.R.id.dialog_list)
        // performItemClick needs a row view, so a fresh one is taken from the adapter at [pos].
        // The same pos is passed as both position and id.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    }

    private fun openFromMyInfo(main: JalnoVanMainActivity, id: Int): Activity {
        // The fragment's view is clicked directly, and !! on the next activity fails the test if
        // the click starts nothing within 30 seconds.
        main.fragment<JalnoVanMyInfoFragment>().requireView().findViewById<View>(id).performClick()
        return Host.next(main)!!
    }

    /** The clickable row of a list that shows [text]. */
    private fun rowOf(list: ViewGroup, text: String): View {
        // The code first waits until some TextView under [list] shows [text]. It then climbs the
        // parents until it reaches a direct child of [list], which is the row that a tap should
        // hit.
        var v: View = Host.waitUntil { byText(list, text) != null }.let { byText(list, text)!! }
        while (v.parent !== list) v = v.parent as View
        return v
    }

    /**
     * Unlike Host.find, this ignores visibility and returns the first match in depth-first order.
     */
    private fun byText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { byText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Looks the record up by its "id" field. The !! makes a missing record fail at once rather
     * than later in a Json read.
     */
    private fun libDriver(id: String) = store.find("libDrivers", "id", id)!!

    /**
     * Cars and cards, in the next function, are tied to their driver through the "_userId" field
     * and matched with Json.same.
     */
    private fun carsOf(userId: String) = store.where("libCars") { Json.same(it, "_userId", userId) }

    private fun cardsOf(userId: String) = store.where("libCards") { Json.same(it, "_userId", userId) }

    @Test
    fun newDriverIsCertifiedStepByStepAndLandsOnTheMainScreen() {
        // For this mobile, the store record checked below has id "17100". The test expects the
        // main screen to open the dialog that sends the driver to the wizard.
        val main = start("17700000100")
        assertTrue(dialogShows("用户认证未通过，请重新进行实名认证！"))
        confirm()
        // Step 1: the ID card (both sides) and the driving licence are photographed, read and uploaded.
        val idStep = Host.next(main) as JalnoVanRZTextActivity
        // Each ocr call photographs one paper: here the card front, the back, then the driving
        // licence. Each call waits for its upload.
        ocr(idStep, R.id.tv_sfz_sb, """{"name":"赵认证","idNumber":"320100199003031234"}""")
        ocr(idStep, R.id.tv_sfz_f_sb, """{"signDate":"20160101","expiryDate":"20360101"}""")
        ocr(idStep, R.id.tv_jsz_sb, """{"证号":"320100199003031234","初次领证日期":"20120101","有效期限":"20190101","至":"20290101"}""")
        assertEquals("赵认证", text(idStep, R.id.editname))
        assertEquals("2036-01-01", text(idStep, R.id.num_start_end))
        assertEquals("2012-01-01", text(idStep, R.id.tv_jsz_time))
        // Saving step 1 writes the driver's record, which the lines below read straight from the
        // store.
        tap(idStep, R.id.btn_next, "保存成功")
        val me = libDriver("17100")
        assertEquals("320100199003031234", Json.str(me, "identityNo"))
        assertEquals("2029-01-01", Json.str(me, "linceseEffectiveEnd"))
        // Each of the three photos from step 1 must now have a non-empty stored path.
        listOf("identityUpImg", "identityDownImg", "linceseImg").forEach { assertTrue(it, Json.str(me, it)!!.isNotEmpty()) }

        // Step 2: the vehicle licence is read and uploaded; the load is typed; the first car type is taken.
        val carStep = Host.next(idStep) as JalnoVanRZCarActivity
        // Waits until the car-type spinner has entries from the backend, so that saving takes the
        // first type, asserted below as carTypeId "1".
        assertTrue(Host.waitUntil { (carStep.findViewById<Spinner>(R.id.clflSpinner).adapter?.count ?: 0) > 0 })
        ocr(carStep, R.id.tv_xsz_sb, """{"号牌号码":"苏A71000","品牌型号":"东风牌","车辆类型":"重型厢式货车","车辆识别代号":"LFV0A24G0E3017100","发动机号码":"E17100","所有人":"赵认证"}""")
        assertEquals("苏A71000", text(carStep, R.id.editCph))
        type(carStep, R.id.editZz, "18000")
        tap(carStep, R.id.btn_next, "保存成功")
        val car = carsOf("17100").single()
        assertEquals("LFV0A24G0E3017100", Json.str(car, "VINNo"))
        assertEquals("18000", Json.str(car, "carLoad"))
        assertEquals("1", Json.str(car, "carTypeId"))
        assertTrue(Json.str(car, "linceseMainImg")!!.isNotEmpty())

        // Step 3: the bank card is read; the holder is the driver named in step 1.
        val cardStep = Host.next(carStep) as JalnoVanRZBankCardActivity
        // Step 3 fills the holder name from the name recognised in step 1, before any card is
        // read.
        assertTrue(Host.waitUntil { text(cardStep, R.id.editName) == "赵认证" })
        // uploads = false: no new stored file is awaited for the card read.
        ocr(cardStep, R.id.tv_sb_bank, """{"bankCardNumber":"6222000000000017100","bankName":"中国工商银行"}""", uploads = false)
        assertTrue(Host.waitUntil { text(cardStep, R.id.editAccount) == "6222000000000017100" })
        type(cardStep, R.id.editAddress, "南京新街口支行")
        tap(cardStep, R.id.btn_ok, "保存成功")
        assertEquals("中国工商银行", Json.str(cardsOf("17100").single(), "bankName"))

        // Step 4: the photos read so far are on file; the two sides of the vehicle licence are picked.
        val photoStep = Host.next(cardStep) as JalnoVanRZImgActivity
        settle()
        // Saving with no vehicle-licence photo asks for the front side first. The photos from step
        // 1 already count as on file.
        tap(photoStep, R.id.btn_ok, "请选择行驶证正面照片！")
        pickPhoto(photoStep, R.id.img_xsz_z)
        pickPhoto(photoStep, R.id.img_xsz_f)
        tap(photoStep, R.id.btn_ok, "保存成功")
        // After the last step the screen starts JalnoVanMainActivity and finishes itself.
        assertEquals(JalnoVanMainActivity::class.java.name, Host.nextIntent(photoStep)!!.component!!.className)
        assertTrue(photoStep.isFinishing)
        val done = carsOf("17100").single()
        assertTrue(Json.str(done, "linceseUpImg")!!.isNotEmpty() && Json.str(done, "linceseDownImg")!!.isNotEmpty())
        assertEquals("赵认证", Json.str(libDriver("17100"), "name"))
    }

    @Test
    fun certifiedDriverViewsTheFourPagesOfTheRecordAndMayCertifyAgain() {
        // This seeded driver is already certified, so the my-info page shows the certified label
        // and menu entry 0 opens the record, not the wizard.
        val main = start("17700000101")
        val myInfo = main.fragment<JalnoVanMyInfoFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(myInfo).contains("已认证") })
        myInfo.findViewById<View>(R.id.img_user).performClick()
        chooseInMenu(0)
        val check = Host.next(main) as CheckRzMsgActivity
        // The four pages appear only once the record has loaded, so the pager's adapter count is
        // polled.
        assertTrue(Host.waitUntil { check.findViewById<ViewPager>(R.id.orderViewPager).adapter?.count == 4 })
        settle()
        val tabs = check.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        assertEquals(listOf("个人", "车辆", "银行卡", "照片"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The pager's fragments are attached to the activity's fragment manager, which is why
        // fragment<T>() can find them.
        val user = check.fragment<JalnoVanUserFragment>().requireView()
        assertEquals("钱查看", user.findViewById<EditText>(R.id.editname).text.toString())
        assertEquals("2028-01-01", user.findViewById<TextView>(R.id.jsz_start_end).text.toString())
        assertEquals("苏A71101", check.fragment<JalnoVanCarFragment>().requireView().findViewById<EditText>(R.id.editCph).text.toString())
        val cards = check.fragment<JalnoVanBankCardFragment>().requireView().findViewById<ListView>(R.id.cardListView)
        assertEquals(1, cards.adapter.count)
        // A fresh row view from the adapter is checked; it shows the card's last four digits and
        // the bank's name.
        assertTrue(Host.texts(cards.adapter.getView(0, null, cards)).containsAll(listOf("7101", "中国银行")))

        // Re-certifying asks for confirmation first. After that, step 1 opens already filled from
        // the record.
        check.findViewById<View>(R.id.tv_re_rz).performClick()
        assertTrue(dialogShows("确定重新进行认证？"))
        confirm()
        val again = Host.next(check) as JalnoVanRZTextActivity
        assertTrue(Host.waitUntil { text(again, R.id.editname) == "钱查看" })
        assertEquals("2010-01-01", text(again, R.id.tv_jsz_time))
    }

    @Test
    fun uncertifiedDriversMenuOpensTheWizardInsteadOfTheRecord() {
        val main = start("17700000100")
        assertTrue(dialogShows("用户认证未通过，请重新进行实名认证！"))
        // The negative button dismisses the dialog, so the main screen stays and no wizard is
        // started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val myInfo = main.fragment<JalnoVanMyInfoFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(myInfo).contains("未通过") })
        myInfo.findViewById<View>(R.id.img_user).performClick()
        chooseInMenu(0)
        // nextIntent only reads the intent and does not start the activity.
        assertEquals(JalnoVanRZTextActivity::class.java.name, Host.nextIntent(main)!!.component!!.className)
    }

    @Test
    fun recordWithADeadTokenAsksToLogInAgain() {
        val main = start("17700000101")
        val myInfo = main.fragment<JalnoVanMyInfoFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(myInfo).contains("已认证") })
        // Lets the page's first loads finish while the token is still valid, so only the record's
        // request meets the expired token.
        settle()
        store.expireAccessTokens()
        myInfo.findViewById<View>(R.id.img_user).performClick()
        chooseInMenu(0)
        val check = Host.next(main) as CheckRzMsgActivity
        assertTrue(dialogShows("token过期，请重新登陆"))
        confirm()
        assertEquals(LoginActivity::class.java.name, Host.nextIntent(check)!!.component!!.className)
        // The token is cleared from SPreference, and the record screen finishes once it has sent
        // the driver to login.
        assertNull(SPreference.getInstance(check).token)
        assertTrue(check.isFinishing)
    }

    @Test
    fun recertifyingChecksEachStepsInputBeforeSaving() {
        val main = start("17700000104")
        val myInfo = main.fragment<JalnoVanMyInfoFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(myInfo).contains("已认证") })
        myInfo.findViewById<View>(R.id.img_user).performClick()
        chooseInMenu(0)
        val check = Host.next(main)!!
        // Waits for the record's layout to include the re-certify button before clicking it.
        assertTrue(Host.waitUntil { check.findViewById<View>(R.id.tv_re_rz) != null })
        check.findViewById<View>(R.id.tv_re_rz).performClick()
        confirm()
        val idStep = Host.next(check)!!
        assertTrue(Host.waitUntil { text(idStep, R.id.editname) == "吴规则" })
        tap(idStep, R.id.btn_next, "保存成功")

        // The car on file fills the form; plate, load and VIN are checked in turn, and nothing is saved before they pass.
        val carStep = Host.next(idStep)!!
        assertTrue(Host.waitUntil { text(carStep, R.id.editCph) == "苏A71104" })
        settle()
        assertEquals(listOf("车主17104", "解放牌"), listOf(text(carStep, R.id.editSYR), text(carStep, R.id.editclpp)))
        // Local helper: types [value] into field [id], then saves and expects [message].
        fun tryCar(id: Int, value: String, message: String) {
            type(carStep, id, value)
            tap(carStep, R.id.btn_next, message)
        }
        // The checks run in order. An empty plate comes first, then a 7-character plate, then a
        // load of 499 (500 passes), then a 16-character VIN (the 17-character one passes).
        tryCar(R.id.editCph, "", "车牌号不能为空")
        tryCar(R.id.editCph, "苏A1234", "请输入正确车牌号")
        type(carStep, R.id.editCph, "苏A71114")
        tryCar(R.id.editZz, "499", "请输入正确的车辆载重（kg）")
        type(carStep, R.id.editZz, "500")
        tryCar(R.id.editClsbm, "LFV0A24G0E301710", "请输入正确的17位车辆识别码！")
        // While any check fails, the stored car keeps its old plate. The new plate is stored only
        // by the save that succeeds.
        assertEquals("苏A71104", Json.str(carsOf("17104").single(), "plateNo"))
        tryCar(R.id.editClsbm, "LFV0A24G0E3017104", "保存成功")
        assertEquals("苏A71114", Json.str(carsOf("17104").single(), "plateNo"))

        // Only the driver's own card may be bound.
        val cardStep = Host.next(carStep)!!
        assertTrue(Host.waitUntil { text(cardStep, R.id.editAccount) == "6217000000000017105" })
        // A holder name different from the driver's is refused before the address is looked at.
        type(cardStep, R.id.editName, "别人")
        tap(cardStep, R.id.btn_ok, "只允许绑定本人银行卡")
        type(cardStep, R.id.editName, "吴规则")
        // A single space counts as an empty address.
        type(cardStep, R.id.editAddress, " ")
        tap(cardStep, R.id.btn_ok, "开户行地址为空")
        type(cardStep, R.id.editAddress, "南京鼓楼支行")
        tap(cardStep, R.id.btn_ok, "保存成功")

        // No photo is on file: the first one missing is asked for, and the step stays.
        val photoStep = Host.next(cardStep)!!
        settle()
        // With no photos at all on file, the first missing one requested is the ID card front, and
        // the step does not finish.
        tap(photoStep, R.id.btn_ok, "请选择身份证正面照！")
        assertFalse(photoStep.isFinishing)
    }

    @Test
    fun bankCardsAreListedDeletedAndAddedByPhoto() {
        val wallet = openFromMyInfo(start("17700000102"), R.id.layout_wdqb)
        wallet.findViewById<View>(R.id.tv_bankcard).performClick()
        val list = Host.next(wallet) as JalnoVanCardActivity
        val cards = list.findViewById<ListView>(R.id.cardListView)
        // This seeded driver has two cards. The adapter fills after the list loads, so its count
        // is polled.
        assertTrue(Host.waitUntil { cards.adapter.count == 2 })
        val rows = (0 until 2).map { cards.adapter.getView(it, null, cards) }
        assertEquals(listOf("7102", "7103"), rows.map { it.findViewById<TextView>(R.id.tv_account).text.toString() })
        assertEquals("中国农业银行", rows[1].findViewById<TextView>(R.id.tv_name).text.toString())

        // Deleting the second card removes record 17103 from the store, and the list drops to one
        // entry.
        rows[1].findViewById<View>(R.id.img_del).performClick()
        toast("删除成功！")
        assertNull(store.find("libCards", "id", "17103"))
        assertTrue(Host.waitUntil { cards.adapter.count == 1 })

        list.findViewById<View>(R.id.tv_add).performClick()
        // The add screen runs inside forResult. The card list shows the new card only after the
        // result comes back.
        forResult(list) { add ->
            assertTrue(add is JalnoVanAddCardActivity)
            assertEquals("孙卡片", text(add, R.id.editName))
            ocr(add, R.id.tv_sb_bank, """{"bankCardNumber":"6222000000000017199","bankName":"中国工商银行"}""", uploads = false)
            assertTrue(Host.waitUntil { text(add, R.id.editAccount) == "6222000000000017199" })
            assertEquals("中国工商银行", text(add, R.id.editBank))
            type(add, R.id.editAddress, "南京湖南路支行")
            add.findViewById<View>(R.id.btn_ok).performClick()
        }
        assertTrue(Host.waitUntil { cards.adapter.count == 2 })
        assertEquals("南京湖南路支行", Json.str(store.find("libCards", "cardNo", "6222000000000017199"), "bankAddress"))
    }

    @Test
    fun addingACardNeedsEveryFieldTheDriversOwnNameAndANewNumber() {
        val wallet = openFromMyInfo(start("17700000102"), R.id.layout_wdqb)
        wallet.findViewById<View>(R.id.tv_bankcard).performClick()
        val list = Host.next(wallet)!!
        list.findViewById<View>(R.id.tv_add).performClick()
        val add = Host.next(list) as JalnoVanAddCardActivity
        settle()
        // Local helper: saves and expects [message]. The fields are checked in turn: number, bank
        // name, holder name, and then the backend's own check.
        fun save(message: String) = tap(add, R.id.btn_ok, message)
        save("银行卡号为空")
        // This number is the one the comment further down calls already bound to this driver.
        type(add, R.id.editAccount, "6217000000000017102")
        save("银行卡名称为空")
        type(add, R.id.editBank, "中国银行")
        type(add, R.id.editAddress, "南京鼓楼支行")
        type(add, R.id.editName, "孙卡")
        save("只允许绑定本人银行卡")
        type(add, R.id.editName, "孙卡片")
        // The number is already bound: the stand-in refuses it and the screen stays.
        val before = cardsOf("17102").size
        save("保存失败")
        assertFalse(add.isFinishing)
        // The refused save leaves the driver's card count unchanged.
        assertEquals(before, cardsOf("17102").size)
    }

    @Test
    fun withdrawAmountIsPickedFromTheOpenWaybillsAndPastWithdrawalsAreListed() {
        val wallet = openFromMyInfo(start("17700000103"), R.id.layout_wdqb)
        wallet.findViewById<View>(R.id.tv_tx).performClick()
        val tx = Host.next(wallet)!!
        // The amount first shows 900, which is the figure of the first waybill listed below.
        assertTrue(Host.waitUntil { text(tx, R.id.editMoney) == "900" })

        tx.findViewById<View>(R.id.rlaccount).performClick()
        val picked = forResult(tx) { money ->
            assertTrue(money is TXMoneyListActivity)
            // The picker lists open waybills only. The 300 one is missing here and appears in the
            // withdraw history instead.
            assertTrue(shows(money, "900 元", "450 元", "常州运输有限公司"))
            assertFalse(Host.texts(money.window.decorView).contains("300 元"))
            rowOf(money.findViewById<RecyclerView>(R.id.recyclerView), "450 元").performClick()
            assertTrue(dialogShows("确定提现450元？"))
            confirm()
        }
        // Confirming the 450 row ends the picker with RESULT_OK, and the amount field then shows
        // 450.
        assertEquals(Activity.RESULT_OK, shadowOf(picked).resultCode)
        assertTrue(Host.waitUntil { text(tx, R.id.editMoney) == "450" })

        tx.findViewById<View>(R.id.tv_history).performClick()
        val record = Host.next(tx) as TXRecordActivity
        assertTrue(shows(record, "300 元", "提现完成"))
    }

    @Test
    fun withdrawingToACardOtherThanTheContractsSignsTheContractAgain() {
        val wallet = openFromMyInfo(start("17700000106"), R.id.layout_wdqb)
        wallet.findViewById<View>(R.id.tv_tx).performClick()
        val tx = Host.next(wallet) as FragmentActivity
        // Waits for both the amount and the account to load before submitting.
        assertTrue(Host.waitUntil { text(tx, R.id.editMoney) == "600" && text(tx, R.id.tv_zh) == "6217000000000017106" })
        tx.findViewById<View>(R.id.btn_ok).performClick()
        settle()
        // The password dialog is a fragment tagged "inputPsdDialog". The first EditText among its
        // root's children takes the password.
        val psd = tx.supportFragmentManager.findFragmentByTag("inputPsdDialog")!!.requireView() as ViewGroup
        (0 until psd.childCount).map { psd.getChildAt(it) }.filterIsInstance<EditText>().first().setText("123456")
        // Host.click climbs from the matching text to the nearest view that has a click listener.
        Host.click(psd, "确定")
        // The waybill's contract names the driver's other card: 确定, then 是 signs it again for this one.
        assertTrue(Host.waitUntil { tx.supportFragmentManager.findFragmentByTag("InputCodeView")?.view != null })
        Host.click(tx.supportFragmentManager.findFragmentByTag("InputCodeView")!!.requireView(), "确定")
        assertTrue(dialogShows("选择提现的账户与接单时签署的银行卡账户不一致\n需要进行重新签约！"))
        confirm()
        toast("提交成功！")
        // The contract for waybill 17161 and this driver now names the withdraw card, with
        // userType "3". The withdrawal record for that waybill names the same card.
        val contract = store.first("libAgreements") { Json.same(it, "rowid", "17161") && Json.same(it, "account", "17700000106") }!!
        assertEquals("6217000000000017106", Json.str(contract, "bank_user_account"))
        assertEquals("3", Json.str(contract, "userType"))
        assertEquals("6217000000000017106", Json.str(store.find("libWithdrawals", "waybillId", "17161"), "cardNo"))
        // Another driver's waybill is not answered.
        val other = RetrofitManager.getService().getWaybillInfoById(SPreference.getInstance(tx).token!!,
            """{"id":"17151"}""".toRequestBody("application/json".toMediaType())).blockingFirst().string()
        assertEquals("运单不存在", JSONObject(other).getString("msg"))
    }
}
