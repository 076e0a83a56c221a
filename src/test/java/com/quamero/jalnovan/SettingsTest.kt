/*
 * Exercises the 我的 and 司机 tabs: password changes with SMS codes, update prompts, switches and
 * shortcuts, log-out and account cancellation, the profile page, avatar and complaint uploads,
 * service phone dialling, help documents, the weather card and route chart, nearby places on the
 * map, the safety course link and the health upload. Screens are followed through Host.login,
 * Host.next and Host.nextIntent, waits go through Host.waitUntil, and results are checked on the
 * UI and in the fake server's store. SMS codes are read back from the store's validCodes rows
 * after each request. Photo uploads use pickPhoto(), which writes a PNG and replays the picker's
 * result into the activity that asked for it.
 */
package com.quamero.jalnovan

import com.quamero.jalnovan.Host.click
import com.quamero.jalnovan.Host.find
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.github.mikephil.charting.charts.BarChart
import com.lzy.imagepicker.ui.ImageGridActivity
import com.quamero.jalnovan.activity.*
import com.quamero.jalnovan.fragment.CommonMapFragment
import com.quamero.jalnovan.fragment.MyInfoFragment
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.utils.PermisDatas
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.MotionEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.PoiItem
import com.quamero.jalnovan.utils.MapUtils
import com.tongan.learn.StudyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Tabs 我的 and 司机: passwords, update check, log-out, account cancellation, avatar, my page, complaints, … */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val store get() = Host.server.store()
    /**
     * The application's shadow records granted permissions and the activities and services started
     * or stopped, which several tests read or drain.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * The password test and the cancellation test each change their own user's record, leaving
     * user unchanged for the other tests.
     */
    private val pwdUser = "13900001001"
    private val cancelUser = "13900001002"
    private val user = "13900001003"



    /**
     * Clicks the view with this id and returns the activity it started. The !! fails if nothing
     * was started.
     */
    private fun clickId(a: Activity, id: Int): Activity {
        a.findViewById<View>(id).performClick()
        return Host.next(a)!!
    }

    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == text }

    /**
     * Waits only for the fragment to be registered, not for its view. On timeout it returns null,
     * and callers that use !! then fail.
     */
    private fun dialog(a: FragmentActivity, tag: String): DialogFragment? {
        Host.waitUntil { a.supportFragmentManager.findFragmentByTag(tag) != null }
        return a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    /**
     * Throws if the store has no driver for the mobile.
     */
    private fun driver(mobile: String) = store.driverByMobile(mobile)!!

    /** The code driver/users/validCode made for the mobile. */
    private fun validCode(mobile: String) = store.find("validCodes", "mobile", mobile)!!.get("code").asString

    /**
     * Child 0 of the tab layout holds the tab views. Idling the main looper runs the fragment
     * switch before the caller looks for views.
     */
    private fun tab(main: Activity, index: Int) {
        ((main.findViewById<CommonTabLayout>(R.id.tab_layout)).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** login → tab 我的, with the profile loaded. */
    private fun myPage(mobile: String): MainActivity {
        val main = Host.login(mobile, "123456") as MainActivity
        tab(main, 3)
        // A non-empty user name shows the profile request has answered.
        assertTrue(Host.waitUntil { myInfo(main).requireView().findViewById<TextView>(R.id.tv_user_name).text.isNotEmpty() })
        return main
    }

    /**
     * Looks the profile fragment up by type in the activity's fragment manager. first() throws if
     * it is not attached.
     */
    private fun myInfo(main: FragmentActivity) = main.supportFragmentManager.fragments.first { it is MyInfoFragment } as Fragment

    /** login → 我的 → 设置. */
    private fun settings(mobile: String): SettingActivity {
        val main = myPage(mobile)
        click(main.window.decorView, "设置")
        return Host.next(main) as SettingActivity
    }

    /** Starts the picker [from] asked for, on a folder holding one PNG, and hands its result back. */
    private fun pickPhoto(from: Activity) {
        // The folder and file name are fixed, so each call overwrites the same 40x40 PNG.
        val dir = File(System.getProperty("java.io.tmpdir"), "settings-test-photos").apply { mkdirs() }
        File(dir, "photo.png").outputStream().use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        System.setProperty(ImageGridActivity.DIR_PROPERTY, dir.path)
        // Takes the pending start-for-result the screen made, which also removes it from the
        // shadow's queue. The picker must already have been asked for.
        val asked = shadowOf(from).nextStartedActivityForResult!!.intent
        // The picker is only created, which is enough for it to set its result before it is read
        // back.
        val picker = Robolectric.buildActivity(ImageGridActivity::class.java, asked).create().get()
        shadowOf(from).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun grant(vararg perms: String) = app.grantPermissions(*perms)


    @Test
    fun loginPasswordChangesWithSmsCodeAndNewPasswordLogsIn() {
        val set = settings(pwdUser)
        val page = clickId(set, R.id.layout_xgdlmm) as UpdateLoginPsdActivity
        val phone = page.findViewById<EditText>(R.id.editPhone)
        // The phone field is prefilled with the logged-in user's mobile.
        assertEquals(pwdUser, phone.text.toString())
        phone.setText("")
        page.findViewById<View>(R.id.tv_getCode).performClick()
        assertEquals("手机号为空！", ShadowToast.getTextOfLatestToast())

        phone.setText(pwdUser)
        page.findViewById<View>(R.id.tv_getCode).performClick()
        assertTrue(toast("验证码已发送"))
        val code = validCode(pwdUser)
        page.findViewById<EditText>(R.id.editPsd).setText("654321")
        // The wrong code is chosen to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        page.findViewById<EditText>(R.id.editCode).setText(if (code == "0000") "1111" else "0000")
        page.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(toast("验证码错误或已过期"))

        page.findViewById<EditText>(R.id.editCode).setText(code)
        page.findViewById<View>(R.id.tv_ok).performClick()
        val done = dialog(page, "LoginView")!!
        assertTrue(Host.texts(done.requireView()).any { it.contains("修改成功") })
        // The server stores the new password in the driver record's _password field.
        assertEquals("654321", driver(pwdUser).get("_password").asString)
        done.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the success dialog logs out by clearing the token, and the new password then
        // logs in.
        assertEquals("", AppDataDao.token)
        assertTrue(Host.login(pwdUser, "654321") is MainActivity)
    }

    @Test
    fun walletPasswordChangesAndResetsWithCode() {
        val set = settings(user)
        val change = clickId(set, R.id.layout_xgzfmm) as UpdateWalletPsdActivity
        change.findViewById<View>(R.id.tv_getCode).performClick()
        assertTrue(toast("验证码已发送"))
        change.findViewById<EditText>(R.id.editCode).setText(validCode(user))
        change.findViewById<EditText>(R.id.editPsd).setText("112233")
        change.findViewById<View>(R.id.tv_ok).performClick()
        assertNotNull(dialog(change, "LoginView"))
        // The wallet password is stored separately in _pursePassword.
        assertEquals("112233", driver(user).get("_pursePassword").asString)

        val reset = clickId(set, R.id.layout_czzfmm) as ResetWalletPsdActivity
        // A 3-character password is refused for its length before the code is checked.
        reset.findViewById<EditText>(R.id.editCode).setText("1234")
        reset.findViewById<EditText>(R.id.editPsd).setText("123")
        reset.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("密码长度不能小于6位！", ShadowToast.getTextOfLatestToast())
        reset.findViewById<View>(R.id.tv_getCode).performClick()
        assertTrue(toast("验证码已发送"))
        reset.findViewById<EditText>(R.id.editCode).setText(validCode(user))
        reset.findViewById<EditText>(R.id.editPsd).setText("123456")
        reset.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(Host.texts(dialog(reset, "LoginView")!!.requireView()).contains("重置成功，请重新登录"))
        assertEquals("123456", driver(user).get("_pursePassword").asString)
    }


    @Test
    fun updateCheckSaysLatestOrShowsPromptInSettingsAndOnStart() {
        val set = settings(user)
        set.findViewById<View>(R.id.layout_jcgx).performClick()
        assertTrue(Host.texts(dialog(set, "CheckView")!!.requireView()).contains("已经是最新版本！"))

        // Raising the server's versionName triggers the update prompt. The finally block restores
        // "1.0.0" so later tests see no update.
        val version = store.`object`("version")
        version.addProperty("versionName", "1.1.0")
        try {
            // Resetting first means a dialog left over from earlier cannot satisfy the wait.
            ShadowAlertDialog.reset()
            set.findViewById<View>(R.id.layout_jcgx).performClick()
            assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
            val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("是否升级到1.1.0版本？", shadowOf(prompt).title.toString())

            ShadowAlertDialog.reset()
            // Starting MainActivity runs the same check on start and shows the same prompt.
            Host.launch(MainActivity::class.java)
            assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
            assertEquals("是否升级到1.1.0版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        } finally {
            version.addProperty("versionName", "1.0.0")
        }
    }


    @Test
    fun switchesShortcutsAndClearCache() {
        val set = settings(user)
        val notifi = set.findViewById<Switch>(R.id.pdtx_switch)
        // Clicking twice must flip Repository.notifiSwitch and then restore it, so the setting is
        // left as it was.
        val was = Repository.notifiSwitch
        notifi.performClick()
        assertEquals(!was, Repository.notifiSwitch)
        notifi.performClick()
        assertEquals(was, Repository.notifiSwitch)
        val unload = set.findViewById<Switch>(R.id.xhtx_switch)
        unload.performClick()
        assertEquals(unload.isChecked, Repository.unloadNotifi)

        // Notifications are on in the host: the row says so; the battery row asks to be whitelisted.
        assertEquals("已设置", set.findViewById<TextView>(R.id.tv_tzsz).text.toString())
        // When notifications are already on, the row only toasts "已设置" and opens no system screen.
        set.findViewById<View>(R.id.layout_tzsz).performClick()
        assertEquals("已设置", ShadowToast.getTextOfLatestToast())
        assertEquals("未设置", set.findViewById<TextView>(R.id.tv_dcyh).text.toString())
        set.findViewById<View>(R.id.layout_dcyh).performClick()
        // The battery row asks to be exempted from battery optimisation for this package through
        // startActivityForResult.
        val battery = shadowOf(set).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.action)
        assertEquals("package:" + set.packageName, battery.intent.dataString)
        set.findViewById<View>(R.id.layout_htyx).performClick()
        // layout_htyx must start some activity within 2 seconds.
        assertNotNull(Host.nextIntent(set, 2_000))

        set.findViewById<View>(R.id.layout_clear_cache).performClick()
        // The cache cleanup reports back after a delay, so the looper is moved on 4 seconds before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
    }


    @Test
    fun logOutStopsServicesClearsTokenAndOpensLogin() {
        val set = settings(user)
        // Drains services stopped earlier so the list below holds only those the log-out stopped.
        while (app.nextStoppedService != null) Unit
        set.findViewById<View>(R.id.tv_tcdl).performClick()
        dialog(set, "ExitView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("", AppDataDao.token)
        // generateSequence stops at the first null, which collects every stop recorded since the
        // drain.
        val stopped = generateSequence { app.nextStoppedService }.map { it.component!!.className }.toList()
        assertTrue(stopped.contains(ConnectService::class.java.name))
        assertTrue(stopped.contains(com.quamero.jalnovan.processprotection.PlayerMusicService::class.java.name))
        // Log-out ends on the login screen.
        assertEquals(LoginActivity::class.java.name, Host.nextIntent(set)!!.component!!.className)
    }

    @Test
    fun cancelAccountChecksCodeLocksAndReturnsToLogin() {
        val set = settings(cancelUser)
        val page = clickId(set, R.id.layout_account_cancel) as AccountCancelActivity
        page.findViewById<View>(R.id.tv_apply).performClick()
        var view = dialog(page, "AccountCancelView")!!.requireView()
        assertEquals(cancelUser, view.findViewById<TextView>(R.id.tv_mobile).text.toString())
        view.findViewById<View>(R.id.tv_getCode).performClick()
        assertTrue(toast("验证码已发送"))
        val code = validCode(cancelUser)
        // Fewer than four digits are refused before anything is sent.
        view.findViewById<EditText>(R.id.codeEdit).setText("12")
        view.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("请输四位数验证码！", ShadowToast.getTextOfLatestToast())
        // A full wrong code is sent at once and refused.
        view.findViewById<EditText>(R.id.codeEdit).setText(if (code == "0000") "1111" else "0000")
        assertTrue(toast("验证码错误或已过期"))
        // A refused code leaves the account's _lock at "0".
        assertEquals("0", driver(cancelUser).get("_lock").asString)

        page.findViewById<View>(R.id.tv_apply).performClick()
        Host.waitUntil(500) { false }
        // Applying again reuses the same AccountCancelView tag, so the dialog is fetched directly
        // after the 500 ms pause.
        view = (page.supportFragmentManager.findFragmentByTag("AccountCancelView") as DialogFragment).requireView()
        view.findViewById<EditText>(R.id.codeEdit).setText(code)
        // The correct code leads to the TokenAuthView confirmation, which locks the account.
        dialog(page, "TokenAuthView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // A confirmed cancellation sets _lock to "9", clears the token and opens the login screen.
        assertEquals("9", driver(cancelUser).get("_lock").asString)
        assertEquals("", AppDataDao.token)
        assertEquals(LoginActivity::class.java.name, Host.nextIntent(page)!!.component!!.className)
    }


    @Test
    fun myPageShowsDriverCountsAndBalance() {
        val page = myInfo(myPage(user)).requireView()
        // Reads a label from the profile fragment's own view, not from the activity window.
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals("李四", text(R.id.tv_user_name))
        assertEquals("已认证", text(R.id.tv_status))
        assertEquals("1500.0", text(R.id.tv_money))
        // Today's count and the two circle counts each read "1" for this user's seeded data.
        assertEquals(listOf("1", "1", "1"), listOf(text(R.id.tv_today_count), text(R.id.tv_circle_wwc), text(R.id.tv_circle_ywc)))
    }

    @Test
    fun avatarIsPickedUploadedAndSaved() {
        val main = myPage(user)
        grant(*PermisDatas.externalPermis)
        main.findViewById<View>(R.id.img_user).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The avatar menu belongs to the profile fragment's child fragment manager, so dialog(),
        // which searches the activity's manager, would not find it.
        val menu = myInfo(main).childFragmentManager.findFragmentByTag("UserClickView") as DialogFragment
        menu.requireView().findViewById<View>(R.id.layout_item2).performClick()
        pickPhoto(main)
        assertTrue(toast("上传成功"))
        val img = driver(user).get("userimg").asString
        // Uploaded files are stored under a "files/" path that store.file can resolve.
        assertTrue(img.startsWith("files/"))
        assertNotNull(store.file(img))
    }


    @Test
    fun complaintsListFollowUpAddWithPhotoAndView() {
        val main = myPage(user)
        click(main.window.decorView, "咨询投诉")
        val list = Host.next(main) as SuggestionListActivity
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.waitUntil { Host.texts(rows).containsAll(listOf("运单无法上传回单", "已修复，请重新上传", "未处理")) })
        // Clicking "满意" on the first complaint stores followUp 1 on complaint 1.
        click(rows, "满意")
        assertTrue(toast("提交成功"))
        assertEquals(1, store.byId("suggs", 1)!!.get("followUp").asInt)

        list.findViewById<View>(R.id.img_right_menu).performClick()
        val add = Host.next(list) as AddSuggestionActivity
        add.findViewById<View>(R.id.tv_gnjy).performClick()
        add.findViewById<EditText>(R.id.editText).setText("导航偶尔偏移")
        grant(*PermisDatas.externalPermis)
        add.findViewById<View>(R.id.img).performClick()
        val pick = dialog(add, "selectView")!!
        pick.requireView().findViewById<View>(R.id.layout_item2).performClick()
        pickPhoto(add)
        assertTrue(toast("上传成功"))
        add.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(toast("提交成功！"))
        val added = store.first("suggs") { it.get("questioncontent").asString == "导航偶尔偏移" }!!
        // Choosing tv_gnjy stores the complaint type as "功能建议".
        assertEquals("功能建议", added.get("questiontype").asString)
        assertTrue(added.get("imgurl").asString.startsWith("files/"))
        // The list refreshes with the new entry after the add screen closes.
        assertTrue(Host.waitUntil { Host.texts(rows).contains("导航偶尔偏移") })

        click(rows, "导航偶尔偏移")
        val check = Host.next(list) as CheckSuggestionActivity
        assertTrue(Host.texts(check.window.decorView).contains("导航偶尔偏移"))
    }


    /**
     * Checks that the last started activity is a direct call to this number, which needs the
     * CALL_PHONE permission granted first.
     */
    private fun assertCall(from: Activity, num: String) {
        val call = Host.nextIntent(from)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:$num", call.dataString)
    }

    @Test
    fun servicePhonesHotlineAndAboutDialTheServerNumbers() {
        grant(Manifest.permission.CALL_PHONE)
        val phones = store.`object`("servicePhone")
        // The expected numbers are read from the server's servicePhone object, so the test follows
        // whatever data is seeded.
        val hotline = phones.getAsJsonArray("phone")[0].asJsonObject.get("num").asString
        val customer = phones.getAsJsonArray("customer")[0].asJsonObject.get("num").asString
        val main = myPage(user)
        click(main.window.decorView, "我的客服")
        val connect = Host.next(main) as ConnectActivity
        val rows = connect.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.waitUntil { Host.texts(rows).containsAll(listOf(hotline, customer)) })
        click(rows, hotline)
        assertCall(connect, hotline)

        // Tab 0's right menu opens an urgent contact dialog that lists the hotline.
        tab(main, 0)
        main.findViewById<View>(R.id.img_right_menu).performClick()
        val urgent = dialog(main, "UserView")!!.requireView()
        assertTrue(Host.waitUntil { Host.texts(urgent).any { it.contains(hotline) } })
        var row: View? = find(urgent, Host.texts(urgent).first { it.contains(hotline) })
        // The matched TextView may not be clickable itself, so this walks up its parents to the
        // first view with a click listener.
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        assertCall(main, hotline)

        click(main.window.decorView, "关于我们")
        val about = Host.next(main) as AboutActivity
        val num = about.findViewById<TextView>(R.id.tv_service_num)
        assertTrue(Host.waitUntil { num.text.toString() == customer })
        num.performClick()
        assertCall(about, customer)
        about.findViewById<View>(R.id.layout_yhxi).performClick()
        val agre = Host.next(about) as CommonAgreActivity
        assertEquals("用户协议", agre.findViewById<TextView>(R.id.tv_title).text.toString())
        // The user agreement opens in CommonAgreActivity with a URL ending in agreement.html.
        assertTrue(agre.intent.getStringExtra("url")!!.endsWith("agreement.html"))
    }

    @Test
    fun helpDocumentsListReleasedOnesAndOpenDetail() {
        val main = myPage(user)
        click(main.window.decorView, "帮助文档")
        val list = Host.next(main) as HelperListActivity
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.waitUntil { Host.texts(rows).containsAll(listOf("如何接单", "如何提现")) })
        // Unreleased documents such as the draft are not listed.
        assertFalse(Host.texts(rows).contains("草稿文档"))
        click(rows, "如何提现")
        val detail = Host.next(list) as HelperDetailsActivity
        assertTrue(detail.intent.getStringExtra("url")!!.endsWith("/help/withdraw.html"))
    }


    @Test
    fun driverHomeShowsWeatherCardRoutesChartAndWeatherScreen() {
        grant(*PermisDatas.getLocationPermis())
        val main = Host.login(user, "123456")
        tab(main, 2)
        assertTrue(Host.waitUntil { main.findViewById<TextView>(R.id.tv_weather).text.isNotEmpty() })
        assertEquals("多云", main.findViewById<TextView>(R.id.tv_weather).text.toString())
        assertEquals("22°", main.findViewById<TextView>(R.id.tv_tem).text.toString())
        assertEquals("杭州市", main.findViewById<TextView>(R.id.tv_city).text.toString())
        // Both of the driver's waybills run the same route: one bar of height 2.
        val chart = main.findViewById<BarChart>(R.id.barChart)
        assertTrue(Host.waitUntil { chart.data != null })
        // Both of the driver's waybills share one route, so the chart has a single entry whose y
        // is 2.
        assertEquals(1, chart.data.getDataSetByIndex(0).entryCount)
        assertEquals(2f, chart.data.getDataSetByIndex(0).getEntryForIndex(0).y)

        main.findViewById<View>(R.id.layout_weather).performClick()
        val weather = Host.next(main) as WeatherActivity
        assertTrue(Host.waitUntil { weather.findViewById<TextView>(R.id.tv_temp).text.toString() == "22°" })
        assertEquals("东南", weather.findViewById<TextView>(R.id.tv_windDirection).text.toString())
        assertEquals("65%", weather.findViewById<TextView>(R.id.tv_humidity).text.toString())
        assertTrue(weather.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0)
    }

    @Test
    fun nearbyPlacesOfACategoryShowOnTheMapAndOpenNavigation() {
        grant(*PermisDatas.getLocationPermis())
        val main = Host.login(user, "123456")
        tab(main, 2)
        click(main.window.decorView, "加油")
        val map = Host.next(main) as CommonMapActivity
        val mapView = map.findViewById<MapView>(R.id.mapView)
        @Suppress("UNCHECKED_CAST")
        val markers = AMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(mapView.map) as List<Marker>
        assertTrue(Host.waitUntil { markers.any { it.`object` is PoiItem } })
        val poi = markers.first { it.`object` is PoiItem }
        val at = mapView.map.projection.toScreenLocation(poi.position)
        // An ACTION_UP at the marker's projected screen point acts as a tap on the marker, which
        // fills in the POI detail.
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0))
        assertEquals((poi.`object` as PoiItem).title, map.findViewById<TextView>(R.id.poi_name).text.toString())

        // Registers a package with the map app's package name so the navigation dialog's first
        // choice finds it installed.
        val amap = PackageInfo().apply { packageName = MapUtils.GAODE_MAP; applicationInfo = ApplicationInfo().apply { packageName = MapUtils.GAODE_MAP } }
        shadowOf(map.packageManager).installPackage(amap)
        map.findViewById<View>(R.id.poi_detail).performClick()
        val fragment = map.supportFragmentManager.fragments.first { it is CommonMapFragment }
        Host.waitUntil { fragment.childFragmentManager.findFragmentByTag("MapTypeDialog") != null }
        (fragment.childFragmentManager.findFragmentByTag("MapTypeDialog") as DialogFragment).requireView().findViewById<View>(R.id.layout_item1).performClick()
        val navi = Host.nextIntent(map)!!
        assertTrue(navi.dataString!!.startsWith("amapuri://route/plan/"))
        // The route URI carries the POI's latitude as the destination latitude.
        assertTrue(navi.dataString!!.contains("dlat=" + (poi.`object` as PoiItem).latLonPoint.latitude))
    }


    @Test
    fun safetyEducationOpensTheCourseWithASignedUrlAfterTheQuiz() {
        // This user's login brings up the quiz, and answering it leads to the course.
        val main = Host.login("13900001004", "123456") as MainActivity
        dialog(main, "QuesView")!!.requireView().findViewById<View>(R.id.layout_true).performClick()
        dialog(main, "RZTips")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Scans the started activities until it finds the course. first() throws if none was
        // started.
        val study = generateSequence { app.nextStartedActivity }.first { it.component?.className == StudyActivity::class.java.name }
        val url = study.getStringExtra("tongan_lms_url")!!
        assertTrue(url.contains("username=13900001004"))
        assertTrue(url.contains("name=" + java.net.URLEncoder.encode("孙七", "UTF-8")))
        // The URL must end with a sign of 32 lowercase hex characters.
        assertTrue(Regex("sign=[0-9a-f]{32}$").containsMatchIn(url))
        val course = Robolectric.buildActivity(StudyActivity::class.java, study).setup().get()
        // The course screen shows the URL it was given as text.
        assertTrue(Host.texts(course.window.decorView).contains(url))
    }

    @Test
    fun healthPushOpensHealthyActivityWhichUploadsCodeAndTest() {
        val main = Host.login("13900001005", "123456") as MainActivity
        val tips = main.findViewById<View>(R.id.layout_tips)
        // The pushed message id appears in the tips bar before it is tapped.
        assertTrue(Host.waitUntil { main.findViewById<TextView>(R.id.tv_msg_id).text.toString() == "1001" })
        tips.performClick()
        val healthy = Host.next(main) as HealthyActivity
        grant(*PermisDatas.getCameraPermis())
        healthy.findViewById<View>(R.id.tv_upload).performClick()
        // Uploading before any image is picked is refused.
        assertEquals("请上传健康码图片！", ShadowToast.getTextOfLatestToast())
        for ((id, done) in listOf(R.id.img_healthy_code to "健康码上传成功！", R.id.img_nucleicacid to "核酸检测报告上传成功！")) {
            healthy.findViewById<View>(id).performClick()
            dialog(healthy, "selectView")!!.requireView().findViewById<View>(R.id.layout_item2).performClick()
            pickPhoto(healthy)
            assertTrue(toast(done))
            // A short pause between the two uploads, so the second pick starts after the first has
            // settled.
            Host.waitUntil(300) { false }
        }
        val mine = store.where("covidUploads") { it.get("_driverId").asLong == 1005L }
        // Both uploads are stored for driver 1005, in pick order: health code first, then the
        // nucleic test.
        assertEquals(listOf("health", "nucleic"), mine.map { it.get("kind").asString })
        healthy.findViewById<View>(R.id.tv_upload).performClick()
        // With both images uploaded, tv_upload finishes the screen with RESULT_OK.
        assertTrue(healthy.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(healthy).resultCode)
    }
}
