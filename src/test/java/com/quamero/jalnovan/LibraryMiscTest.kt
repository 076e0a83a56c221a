/*
 * Drives the library module's secondary screens end to end under Robolectric. Each test logs a
 * driver in through Launcher and opens a screen by clicking its entry on the main activity's
 * my-info or driver fragment. It then types and clicks as a user would, and checks the toasts,
 * alert dialogs and started intents that follow, along with the records in the test server's
 * store. The private helpers wrap the recurring steps: finding a fragment by type, following the
 * next started activity through Host, waiting for a toast or alert text, and asserting the return
 * to the host's login screen. Most checks poll with Host.waitUntil because the server's answers
 * arrive asynchronously.
 */
package com.quamero.jalnovan

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.jalnovan.library.R
import com.jalnovan.library.ui.activity.*
import com.jalnovan.library.ui.fragment.JalnoVanDriverFragment
import com.jalnovan.library.ui.fragment.JalnoVanMsgFragment
import com.jalnovan.library.ui.fragment.JalnoVanMyInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanNewsFragment
import com.jalnovan.library.utils.SPreference
import com.lzy.imagepicker.ui.ImageGridActivity
import com.quamero.jalnovan.activity.LoginActivity
import com.quamero.jalnovan.view.SelectDialog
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.Json
import java.io.File
import java.net.URL

/** The library module's settings, complaints, agreements, about, service call, weather, news and messages. */
@RunWith(RobolectricTestRunner::class)
class LibraryMiscTest {
    /**
     * A getter rather than a stored value, so every access asks Host.server for its store again.
     */
    private val store get() = Host.server.store()

    @Before
    fun freshRouter() = Host.freshRouter()

    /**
     * Every driver here logs in with the same password; the mobile number selects which driver
     * record in the server's store the test works on.
     */
    private fun start(mobile: String): JalnoVanMainActivity = Launcher.startLibrary(mobile, "123456")

    /**
     * Returns the first attached fragment of type T; first() throws NoSuchElementException when
     * none is attached, so call it only once the main activity has added that fragment.
     */
    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Clicks an entry in the my-info fragment's view and returns the activity that click started;
     * if nothing starts, next fails the test with a NullPointerException at this step.
     */
    private fun openFromMyInfo(main: JalnoVanMainActivity, id: Int): Activity {
        main.fragment<JalnoVanMyInfoFragment>().requireView().findViewById<View>(id).performClick()
        return next(main)
    }

    private fun openFromDriver(main: JalnoVanMainActivity, id: Int): Activity {
        main.fragment<JalnoVanDriverFragment>().requireView().findViewById<View>(id).performClick()
        return next(main)
    }

    private fun nextIntent(from: Activity) = Host.nextIntent(from)

    /**
     * The !! turns "no activity was started" into an immediate failure instead of a null passed on
     * to later casts.
     */
    private fun next(from: Activity) = Host.next(from)!!

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun texts(a: Activity) = Host.texts(a.window.decorView)

    /**
     * Only the latest toast is compared, and its text is put in the failure message. A matching
     * toast left over from an earlier step passes at once, and a matching toast that another toast
     * has already replaced is missed.
     */
    private fun toast(text: String) = assertTrue("$text / ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { ShadowToast.getTextOfLatestToast() == text })

    /** Waits for the alert saying [msg] and taps its positive button. */
    private fun confirm(msg: String) {
        // Only the most recent alert dialog is inspected, and it must both be showing and contain
        // msg somewhere in its view tree before its positive button is pressed.
        assertTrue(msg, Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && Host.texts(it.window!!.decorView).contains(msg) } == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** After a re-login prompt: the host's login screen opens and the stored session is gone. */
    private fun backToLogin(from: Activity) {
        // All three effects of a forced logout are checked: the host login screen is started, the
        // stored token is cleared, and the current screen finishes.
        assertEquals(LoginActivity::class.java.name, nextIntent(from)!!.component!!.className)
        assertNull(SPreference.getInstance(from).token)
        assertTrue(from.isFinishing)
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        // Rows are bound only after the list's data arrives and layout runs, so this waits until
        // position pos has a view holder; an index past the list's end times out.
        assertTrue(Host.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null })
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Settings is opened from the my-info entry; the cast fails if that entry starts a different
     * activity.
     */
    private fun settings(mobile: String) = openFromMyInfo(start(mobile), R.id.layout_xtsz) as JalnoVanSettingActivity

    @Test
    fun loginPasswordIsChangedFromSettingsAndLeadsToLogin() {
        // Each test that changes a driver's stored data uses a mobile number that no other test in
        // this class uses.
        val set = settings("17700000201")
        click(set, R.id.layout_xgmm)
        val psd = next(set) as JalnoVanUpdatePsdActivity
        // The phone field is prefilled with the logged-in driver's mobile.
        assertEquals("17700000201", psd.findViewById<EditText>(R.id.editPhone).text.toString())
        // editPass_again receives the current password and editPass_new the new one; the save
        // helper below types them in the same way.
        type(psd, R.id.editPass_again, "123456")
        type(psd, R.id.editPass_new, "654321")
        click(psd, R.id.btn_save)
        confirm("密码修改成功！请重新登陆")
        backToLogin(psd)
        // The change is checked on the server's record, not only through the UI.
        assertEquals("654321", Json.str(store.driverByMobile("17700000201"), "_password"))
    }

    @Test
    fun walletPasswordIsChangedFromSettings() {
        val set = settings("17700000202")
        click(set, R.id.layout_updatepaypwd)
        val psd = next(set) as JalnoVanUpdatePayPsdActivity
        type(psd, R.id.editPass_again, "123456")
        type(psd, R.id.editPass_new, "246810")
        click(psd, R.id.btn_save)
        confirm("钱包密码修改成功！")
        backToLogin(psd)
        // The wallet password lives on the libDrivers record with id 17202, in its walletPassword
        // field.
        assertEquals("246810", Json.str(store.find("libDrivers", "id", "17202"), "walletPassword"))
    }

    @Test
    fun settingsClearCacheShowsLoadingForThreeSecondsAndLogoutOpensLogin() {
        val set = settings("17700000206")
        click(set, R.id.layout_qchc)
        val loading = set.findViewById<View>(R.id.loadView)
        // The loading view must be visible immediately after the tap, before any time has passed.
        assertEquals(View.VISIBLE, loading.visibility)
        val shown = System.currentTimeMillis()
        assertTrue(Host.waitUntil(10_000) { loading.visibility == View.GONE })
        // With up to 10 s allowed for it to hide, at least 2.5 s must have elapsed, which leaves
        // slack below the three seconds the test name expects.
        assertTrue(System.currentTimeMillis() - shown >= 2_500)

        click(set, R.id.layout_exit)
        confirm("确定退出登陆？")
        backToLogin(set)
    }

    @Test
    fun passwordFormsCheckInputAndServerAnswers() {
        val set = settings("17700000205")
        click(set, R.id.layout_xgmm)
        val psd = next(set) as JalnoVanUpdatePsdActivity
        // Each call fills all three fields, so a value typed in an earlier case never carries over
        // into the next.
        fun save(phone: String, old: String, new: String, says: String) {
            type(psd, R.id.editPhone, phone); type(psd, R.id.editPass_again, old); type(psd, R.id.editPass_new, new)
            click(psd, R.id.btn_save)
            toast(says)
        }
        // The number has ten digits, so the phone check fails first. The cases that follow empty
        // or shorten the current and then the new password, and the last one reaches the server
        // with a wrong current password. Each expected text differs from the one before it, so a
        // leftover toast cannot satisfy the next case.
        save("1770000020", "123456", "654321", "请输入正确手机号！")
        save("17700000205", "", "654321", "密码不能为空！")
        save("17700000205", "12345", "654321", "密码至少六位！")
        save("17700000205", "123456", "", "新密码不能为空！")
        save("17700000205", "123456", "12345", "新密码至少六位！")
        save("17700000205", "000000", "654321", "原密码错误")
        // None of the rejected attempts changed the stored password.
        assertEquals("123456", Json.str(store.driverByMobile("17700000205"), "_password"))

        click(set, R.id.layout_updatepaypwd)
        val pay = next(set) as JalnoVanUpdatePayPsdActivity
        type(pay, R.id.editPass_again, "000000")
        type(pay, R.id.editPass_new, "654321")
        // The login-password form's last toast had this same text, so without the reset toast()
        // would pass before the wallet form answers.
        ShadowToast.reset()
        click(pay, R.id.btn_save)
        toast("原密码错误")
        assertEquals("123456", Json.str(store.find("libDrivers", "id", "17205"), "walletPassword"))

        // A token the server no longer knows: the answer's 401 asks for a new login.
        SPreference.getInstance(set).token = "expired-token"
        // The form is opened again after the token is replaced, so its save goes out with the
        // unknown token.
        click(set, R.id.layout_xgmm)
        val stale = next(set) as JalnoVanUpdatePsdActivity
        type(stale, R.id.editPass_again, "123456")
        type(stale, R.id.editPass_new, "654321")
        click(stale, R.id.btn_save)
        confirm("token过期，请重新登陆")
        backToLogin(stale)
        // The refused save leaves the stored password as it was.
        assertEquals("123456", Json.str(store.driverByMobile("17700000205"), "_password"))
    }

    @Test
    fun complaintsAreListedAndOneIsAddedWithAPhoto() {
        val list = openFromMyInfo(start("17700000203"), R.id.layout_yjfk) as JalnoVanSuggListActivity
        // The list shows the complaints already stored for this driver.
        assertTrue(Host.waitUntil { texts(list).containsAll(listOf("运单列表打不开", "使用问题")) })
        click(list, R.id.tv_add)
        val add = next(list) as JalnoVanAddSuggActivity
        assertEquals("17700000203", add.findViewById<EditText>(R.id.editPhone).text.toString())
        // Choosing this type is what the final checks rely on: the saved record's type "2" and its
        // list label.
        click(add, R.id.tv_gnjy)
        // The first save has no content and must be refused.
        click(add, R.id.btn_ok)
        toast("请填写反馈内容")
        // The phone is cleared to reach the contact check, and is restored afterwards so the final
        // save passes.
        type(add, R.id.editPhone, "")
        type(add, R.id.editText, "希望增加夜间模式")
        click(add, R.id.btn_ok)
        toast("请填写联系方式！")
        type(add, R.id.editPhone, "17700000203")

        // Tapping the first image slot opens a SelectDialog. Option 1 makes the screen start the
        // image picker for a result, which pickPhoto then serves.
        row(add.findViewById(R.id.recyclerView), 0).performClick()
        val choose = ShadowDialog.getLatestDialog() as SelectDialog
        val options = choose.findViewById<ListView>(com.quamero.jalnovan.R.id.dialog_list)
        // performItemClick needs a view, so the adapter builds one for position 1.
        options.performItemClick(options.adapter.getView(1, null, options), 1, 1)
        pickPhoto(add)
        // The answer's handler logs it, then keeps the picture's address for the complaint.
        assertTrue(Host.waitUntil { ShadowLog.getLogsForTag("uploadImg").any { it.msg.contains("requestPath") } })

        click(add, R.id.btn_ok)
        toast("保存成功！")
        assertTrue(add.isFinishing)
        // The new complaint is found by its content; the !! fails if the save never reached the
        // store.
        val saved = store.find("libComplaints", "content", "希望增加夜间模式")!!
        assertEquals("17203", Json.str(saved, "driverId"))
        assertEquals("2", Json.str(saved, "type"))
        // questionImg holds the path under files/ that the upload answer returned.
        assertTrue(Json.str(saved, "questionImg"), Json.str(saved, "questionImg").startsWith("files/"))
        // After the add screen finishes, the list shows the new complaint with its type label next
        // to the older one.
        assertTrue(Host.waitUntil { texts(list).containsAll(listOf("希望增加夜间模式", "功能建议", "运单列表打不开")) })
    }

    /** Starts the picker [from] asked for, on a folder holding one PNG, and hands its result back. */
    private fun pickPhoto(from: Activity) {
        // Writes a solid 40x40 PNG into a fixed folder under the temp dir; mkdirs does nothing
        // when the folder exists, and the file is overwritten on each run.
        val dir = File(System.getProperty("java.io.tmpdir"), "library-misc-photos").apply { mkdirs() }
        File(dir, "photo.png").outputStream().use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The picker reads its folder from this system property, which is cleared in finally so
        // later tests never see it.
        System.setProperty(ImageGridActivity.DIR_PROPERTY, dir.path)
        try {
            // Takes the intent the screen started for a result, and checks that it targets the
            // picker.
            val asked = shadowOf(from).nextStartedActivityForResult!!.intent
            assertEquals(ImageGridActivity::class.java.name, asked.component!!.className)
            // Only create() is run on the picker before its result code and intent are read. They
            // are then delivered to from through receiveResult, as the system would deliver
            // onActivityResult.
            val picker = Robolectric.buildActivity(ImageGridActivity::class.java, asked).create().get()
            shadowOf(from).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        } finally {
            System.clearProperty(ImageGridActivity.DIR_PROPERTY)
        }
    }

    @Test
    fun agreementsAreListedAndOneOpensItsPreview() {
        val list = openFromDriver(start("17700000204"), R.id.layout_ht) as JalnoVanAgreListActivity
        // The rows load asynchronously. Row 0 is HT17204001 and row 1 is the older agreement.
        assertTrue(Host.waitUntil { texts(list).containsAll(listOf("HT17204001", "HT17204002", "2024-03-02 11:00:00")) })
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The older agreement names no waybill.
        row(rows, 1).performClick()
        toast("手机号或运单id为空！")

        // Tapping the first row opens the preview, because that agreement has its phone and
        // waybill id.
        row(rows, 0).performClick()
        val preview = next(list) as PreviewAgreActivity
        assertTrue(texts(preview).contains("合同预览"))
        // The preview gets its url extra under the server's files/ path; fetching that url over
        // HTTP returns a document that names the agreement.
        val url = preview.intent.getStringExtra("url")!!
        assertTrue(url, url.startsWith(Host.server.url() + "files/"))
        assertTrue(URL(url).readText().contains("HT17204001"))
    }

    @Test
    fun driversWithoutComplaintsOrAgreementsSeeEmptyListsAndADeadTokenAsksForLogin() {
        // This driver has no complaints and no agreements, so both lists show the empty text.
        val main = start("17700000205")
        val complaints = openFromMyInfo(main, R.id.layout_yjfk)
        assertTrue(Host.waitUntil { texts(complaints).contains("暂无数据") })
        val agreements = openFromDriver(main, R.id.layout_ht)
        assertTrue(Host.waitUntil { texts(agreements).contains("暂无数据") })

        // The token is replaced through the main activity's preferences; the list opened next
        // sends it and is refused. This screen's alert text differs in case and punctuation from
        // the settings forms' text, and confirm matches it exactly.
        SPreference.getInstance(main).token = "expired-token"
        val stale = openFromMyInfo(main, R.id.layout_yjfk)
        confirm("Token过期，请重新登陆！")
        backToLogin(stale)
    }

    @Test
    fun aboutShowsTheAppVersion() {
        val about = openFromMyInfo(start("17700000206"), R.id.layout_gywm)
        assertEquals("v1.0.0", about.findViewById<TextView>(R.id.tv_build_num).text.toString())
    }

    @Test
    fun serviceNumberIsCalledOnceThePhonePermissionIsGranted() {
        val kefu = openFromMyInfo(start("17700000206"), R.id.layout_wdkf)
        click(kefu, R.id.tv_service_num)
        // The first tap only requests CALL_PHONE; nothing is dialled yet.
        assertTrue(shadowOf(kefu).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CALL_PHONE))
        // A denied result is fed straight in with request code 1, and the screen answers with a
        // toast.
        kefu.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        toast("Permission Denied")

        // Granting the permission application-wide lets the second number's tap go straight to the
        // confirmation alert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(kefu, R.id.tv_yjjy_num)
        confirm("确定拨打电话？")
        val call = nextIntent(kefu)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        // The call intent dials the service number directly with ACTION_CALL.
        assertEquals("tel:13000000000", call.data.toString())
    }

    @Test
    fun weatherShowsTheLocatedCitysLiveWeatherAndForecast() {
        val weather = openFromMyInfo(start("17700000206"), R.id.layout_weather)
        assertTrue(Host.waitUntil { texts(weather).containsAll(listOf("杭州市", "多云", "22°", "未来4天")) })
        // The forecast list holds exactly four days.
        assertEquals(4, weather.findViewById<ListView>(R.id.listView).adapter.count)
    }

    @Test
    fun weatherWithoutALocationFixShowsNothingUntilRefreshed() {
        val main = start("17700000206")
        // The property is set only while the screen opens, so its first location answer is an
        // error. The always-false wait lets one second pass for that answer to arrive.
        System.setProperty("amap.errorCode", "12")
        val weather = try {
            openFromMyInfo(main, R.id.layout_weather).also { Host.waitUntil(1_000) { false } }
        } finally {
            System.clearProperty("amap.errorCode")
        }
        // After the failed fix, the city stays empty until a refresh is tapped.
        assertEquals("", weather.findViewById<TextView>(R.id.city).text.toString())
        click(weather, R.id.img_ref)
        toast("正在刷新")
        // The property is cleared by now, so the refresh gets a fix and the city fills in.
        assertTrue(Host.waitUntil { weather.findViewById<TextView>(R.id.city).text.toString() == "杭州市" })
    }

    @Test
    fun newsAreListedByCategoryAndAnArticleOpens() {
        val news = openFromDriver(start("17700000206"), R.id.layout_xw) as JalnoVanNewsActivity
        val tabs = news.findViewById<TabLayout>(R.id.tabLayout)
        // The tab count and the first tab's title are checked before any page has loaded.
        assertEquals(10, tabs.tabCount)
        assertEquals("头条", tabs.getTabAt(0)!!.text)
        // Finds the news fragment whose "type" argument equals category. Until that fragment has a
        // view, it returns a blank View, so waitUntil keeps polling instead of throwing.
        fun page(category: String) = news.supportFragmentManager.fragments.filterIsInstance<JalnoVanNewsFragment>()
            .firstOrNull { it.arguments?.getString("type") == category }?.view ?: View(news)
        assertTrue(Host.waitUntil { Host.texts(page("头条")).containsAll(listOf("高速通行费新规发布", "交通日报", "春运货运量创新高")) })
        // Articles are split by category: the item from the second category never shows under the
        // first.
        assertFalse(Host.texts(page("头条")).contains("司机之家新增十处"))
        // Page index 1 is expected to hold the 社会 category; selecting it makes that page load.
        news.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Host.waitUntil { Host.texts(page("社会")).contains("司机之家新增十处") })

        row(page("头条").findViewById(R.id.recyclerView), 0).performClick()
        val article = next(news) as NewsDetailsActivity
        val url = article.intent.getStringExtra("url")!!
        // The article url is the server's url plus news/page/ and the article id 17201.
        assertEquals(Host.server.url() + "news/page/17201", url)
        assertTrue(URL(url).readText().contains("高速通行费新规发布"))
    }

    @Test
    fun messagesShowThreeTabsEachEmpty() {
        val msgs = openFromMyInfo(start("17700000206"), R.id.layout_wdxx) as JalnoVanMyMsgActivity
        val tabs = msgs.findViewById<TabLayout>(R.id.tabLayout)
        // There are exactly three tabs, in this order.
        assertEquals(listOf("未读", "已读", "忽略"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The lambda re-queries on each call and counts only message fragments that have views, so
        // the requireView below cannot throw.
        val pages = { msgs.supportFragmentManager.fragments.filterIsInstance<JalnoVanMsgFragment>().filter { it.view != null } }
        assertTrue(Host.waitUntil { pages().size == 3 })
        pages().forEach { assertTrue(Host.texts(it.requireView()).contains("暂无数据")) }
    }
}
