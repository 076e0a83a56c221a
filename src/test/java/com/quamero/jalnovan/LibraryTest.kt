/*
 * Drives the library module's driver screens under Robolectric against the in-process test server,
 * checking both what the screens show and what lands in the server's store. Each test starts the
 * main screen through Launcher.startLibrary with a driver's mobile and password, then walks the
 * UI. Fragments are found by type in the activity's manager or a parent fragment's child manager,
 * dialogs are answered through the Robolectric shadows, and the next screen comes from Host.next
 * or Host.nextIntent. Asynchronous loads are awaited with Host.waitUntil rather than assumed done,
 * and Host.freshRouter runs before every test, since each one launches the library again.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.jalnovan.library.R
import com.jalnovan.library.ui.activity.JalnoVanAddNewCarActivity
import com.jalnovan.library.ui.activity.JalnoVanCarInfoActivity
import com.jalnovan.library.ui.activity.JalnoVanMainActivity
import com.jalnovan.library.ui.activity.JalnoVanUpdateCarActivity
import com.jalnovan.library.ui.fragment.JalnoVanMyInfoFragment
import com.jalnovan.library.ui.fragment.JalnoVanOrderFragment
import com.jalnovan.library.ui.fragment.JalnoVanWWCFragment
import com.jalnovan.library.ui.fragment.JalnoVanYQXFragment
import com.jalnovan.library.utils.SPreference
import com.quamero.jalnovan.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Json

/** The library module (com.jalnovan.library), started by the host as Launcher does. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * A getter, so every access reads the store the shared server holds at that moment rather than
     * one captured when the test class was built.
     */
    private val store get() = Host.server.store()

    @Before
    fun freshRouter() = Host.freshRouter()

    /**
     * The default mobile logs in the driver whose profile shows as certified; only the
     * uncertified-driver test passes another. The password is the same for every driver.
     */
    private fun start(mobile: String = "17700000001"): JalnoVanMainActivity = Launcher.startLibrary(mobile, "123456")

    /**
     * Returns the first attached fragment of type T and throws NoSuchElementException if none is
     * attached, so callers rely on the start having already added the tab fragments.
     */
    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * The same lookup in a fragment's child manager, used for the pages nested inside the waybill
     * fragment.
     */
    private inline fun <reified T : Fragment> Fragment.child(): T =
        childFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Presses the positive button of the most recently created alert; if no alert was ever shown,
     * getLatestAlertDialog gives null and the call throws.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Waits until the latest toast's text equals text exactly; the failure message pairs the
     * expected and the last seen text. Only the latest toast counts, so a match that a newer toast
     * replaced fails.
     */
    private fun toast(text: String) = assertTrue("$text / ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { ShadowToast.getTextOfLatestToast() == text })

    /** The "my" tab's menu entry [id], opened from the main screen. */
    private fun openFromMyInfo(main: JalnoVanMainActivity, id: Int): Activity {
        // The entry is clicked inside the my-info tab's view; the activity it starts comes from
        // Host.next, and the non-null assertion fails the test if nothing was started.
        main.fragment<JalnoVanMyInfoFragment>().requireView().findViewById<View>(id).performClick()
        return Host.next(main)!!
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; since Button
     * extends TextView, dialog buttons are found as well. Returns null when nothing matches.
     */
    private fun byText(root: View, text: String): View? = when {
        root is android.widget.TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { byText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun startShowsFourTabsWithDriverInfoAndLogoutOpensAppLogin() {
        val main = start()
        assertEquals(4, main.findViewById<CommonTabLayout>(R.id.tab_layout).tabCount)
        val myInfo = main.fragment<JalnoVanMyInfoFragment>().requireView()
        // The profile loads asynchronously, so the certification label is awaited before the other
        // texts are read.
        assertTrue(Host.waitUntil { Host.texts(myInfo).contains("已认证") })
        assertTrue(Host.texts(myInfo).contains("李库"))

        // Logging out asks first; only after the positive button does the host's LoginActivity get
        // started, the stored token get cleared and the main screen finish.
        myInfo.findViewById<View>(R.id.layout_exit).performClick()
        confirm()
        assertEquals(LoginActivity::class.java.name, Host.nextIntent(main)!!.component!!.className)
        assertNull(SPreference.getInstance(main).token)
        assertTrue(main.isFinishing)
    }

    @Test
    fun hotlineWithoutPhonePermissionOpensTheDialer() {
        val main = start()
        val menu = main.findViewById<TextView>(R.id.tv_right_menu)
        assertEquals("咨询热线", menu.text.toString())
        menu.performClick()
        // The hotline dialog's list comes from the host app's resources, not the library's, so its
        // id is fully qualified.
        val numbers = ShadowDialog.getLatestDialog().findViewById<ListView>(com.quamero.jalnovan.R.id.dialog_list)
        // A fresh view for position 1 is built to pass to performItemClick; the second listed
        // number is the one dialed.
        numbers.performItemClick(numbers.adapter.getView(1, null, numbers), 1, 1)
        // Without the call permission the tap starts ACTION_DIAL with the number as a tel: URI
        // instead of placing a call.
        val dial = Host.nextIntent(main)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13000000002", dial.data.toString())
    }

    @Test
    fun waybillTabsCountAndListByState() {
        val order = start().fragment<JalnoVanOrderFragment>()
        val tabs = order.requireView().findViewById<SlidingTabLayout>(R.id.slidingTabLayout)
        // The third tab's badge turns visible only after the counts arrive, so it signals that the
        // other badges are filled too.
        assertTrue(Host.waitUntil { tabs.getMsgView(2).visibility == View.VISIBLE })
        assertEquals("1", tabs.getMsgView(0).text.toString())
        assertEquals("2", tabs.getMsgView(1).text.toString())
        val undone = order.child<JalnoVanWWCFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(undone).contains("钢材") })
        assertTrue(Host.texts(undone).contains("配 送"))
        val cancelled = order.child<JalnoVanYQXFragment>().requireView()
        assertTrue(Host.waitUntil { Host.texts(cancelled).contains("木材") })
    }

    @Test
    fun carsAreListedAndAdded() {
        val list = openFromMyInfo(start(), R.id.layout_wdcl) as JalnoVanCarInfoActivity
        assertTrue(Host.waitUntil { Host.texts(list.window.decorView).contains("苏A70001") })
        list.findViewById<View>(R.id.tv_add).performClick()
        val add = Host.next(list) as JalnoVanAddNewCarActivity
        // The condition never holds, so this only lets the add screen's asynchronous setup run for
        // the full two seconds before the form is used.
        Host.waitUntil(2_000) { false }
        // Submitting the empty form is rejected on the plate number first.
        add.findViewById<View>(R.id.btn_next).performClick()
        toast("车牌号不能为空")
        fun field(id: Int, text: String) = add.findViewById<EditText>(id).setText(text)
        field(R.id.editCph, "苏A70002")
        field(R.id.editZz, "20000")
        field(R.id.editSYR, "李库")
        field(R.id.editClsbm, "LFV0A24G0E3000002")
        field(R.id.editFdjh, "E70002")
        field(R.id.editclpp, "东风牌")
        field(R.id.editcllx, "厢式货车")
        add.findViewById<View>(R.id.btn_next).performClick()
        toast("保存成功")
        // The saved car is tied to the logged-in driver's user id 701 and gets car type 1 without
        // the test choosing one.
        val car = store.find("libCars", "plateNo", "苏A70002")!!
        assertEquals("701", Json.str(car, "_userId"))
        assertEquals("1", Json.str(car, "carTypeId"))
        assertTrue(Host.waitUntil { Host.texts(list.window.decorView).contains("苏A70002") })
    }

    @Test
    fun carIsEditedAndDeleted() {
        val list = openFromMyInfo(start(), R.id.layout_wdcl) as JalnoVanCarInfoActivity
        val listView = list.findViewById<ListView>(R.id.listView)
        assertTrue(Host.waitUntil { Host.texts(list.window.decorView).contains("苏A70003") })
        // The row is found by the adapter item's plate number rather than a fixed position, since
        // the list order is not pinned.
        val pos = (0 until listView.adapter.count).first { (listView.adapter.getItem(it) as com.jalnovan.library.entity.CpmttDriverCar).plateNo == "苏A70003" }
        listView.performItemClick(listView, pos, pos.toLong())
        val edit = Host.next(list) as JalnoVanUpdateCarActivity
        Host.waitUntil(2_000) { false }
        // Index 2 of the length spinner; the stored lengthName must equal entry 2 of the cc string
        // array, so the label is saved, not the index.
        edit.findViewById<android.widget.Spinner>(R.id.ccSpinner).setSelection(2, true)
        Host.waitUntil(500) { false }
        edit.findViewById<EditText>(R.id.editclpp).setText("解放牌")
        edit.findViewById<View>(R.id.btn_next).performClick()
        toast("保存成功")
        val cc = edit.resources.getStringArray(R.array.cc)[2]
        assertEquals(cc, Json.str(store.find("libCars", "plateNo", "苏A70003"), "lengthName"))

        // On the edit screen this view deletes the car: it confirms first, then finishes the
        // screen and removes the record.
        edit.findViewById<View>(R.id.tv_add).performClick()
        confirm()
        toast("删除成功")
        assertTrue(edit.isFinishing)
        assertNull(store.find("libCars", "plateNo", "苏A70003"))
    }

    @Test
    fun walletListsAndWithdraw() {
        val wallet = openFromMyInfo(start(), R.id.layout_wdqb)
        val root = wallet.window.decorView
        assertTrue(Host.waitUntil { Host.texts(root).containsAll(listOf("提现完成", "650 元")) })
        // Page 1 of the pager lists the amount still available, while the first page shows
        // completed withdrawals.
        wallet.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(Host.texts(root).toString(), Host.waitUntil { Host.texts(root).contains("800 元") })
        assertEquals("800.00", wallet.findViewById<android.widget.TextView>(R.id.tv_money).text.toString())

        wallet.findViewById<View>(R.id.tv_tx).performClick()
        val tx = Host.next(wallet) as FragmentActivity
        // The withdraw screen fills in the whole available balance, 800, and the driver's card
        // number.
        assertTrue(Host.waitUntil { tx.findViewById<EditText>(R.id.editMoney).text.toString() == "800" })
        assertEquals("6217000000000000701", tx.findViewById<android.widget.TextView>(R.id.tv_zh).text.toString())
        tx.findViewById<View>(R.id.btn_ok).performClick()
        Host.waitUntil(500) { false }
        // The password dialog is a fragment tagged inputPsdDialog; its field is the first EditText
        // among the root's direct children, and its confirm button is found by text.
        val psd = tx.supportFragmentManager.findFragmentByTag("inputPsdDialog")!!.requireView()
        (psd as android.view.ViewGroup).let { v -> (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<EditText>().first().setText("123456") }
        byText(psd, "确定")!!.performClick()
        toast("提交成功！")
        // Applying records the withdrawal with status 1 and marks the waybill's withdrawStatus 1.
        val applied = store.find("libWithdrawals", "waybillId", "L1002")!!
        assertEquals("1", Json.str(applied, "status"))
        assertEquals("1", Json.str(store.find("libWaybills", "id", "L1002"), "withdrawStatus"))
    }

    @Test
    fun uncertifiedDriverIsSentToCertificationWhoseFirstStepChecksAndSaves() {
        // This driver fails certification, so an alert comes up right after start.
        val main = start("17700000002")
        assertTrue(Host.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { Host.texts(it.window!!.decorView).contains("用户认证未通过，请重新进行实名认证！") } == true })
        confirm()
        val rz = Host.next(main)!!
        // The screen first loads the driver's profile behind its loading dialog.
        val fm = (rz as FragmentActivity).supportFragmentManager
        // executePendingTransactions commits the dialog's pending removal, so the tag lookup turns
        // null as soon as loading ends instead of one transaction late.
        assertTrue(Host.waitUntil { fm.executePendingTransactions(); fm.findFragmentByTag("rzLoadingDialog") == null })
        rz.findViewById<View>(R.id.btn_next).performClick()
        toast("身份证号码为空")
        // Dates are written straight into the TextViews rather than chosen through date pickers.
        mapOf(R.id.editnum to "320100199202022222", R.id.editname to "王证", R.id.num_start_name to "2016-01-01",
            R.id.num_start_end to "2036-01-01", R.id.editJSZ to "320100199202022222", R.id.jsz_start_name to "2019-01-01",
            R.id.jsz_start_end to "2029-01-01", R.id.tv_jsz_time to "2012-01-01")
            .forEach { (id, text) -> rz.findViewById<android.widget.TextView>(id).text = text }
        rz.findViewById<View>(R.id.btn_next).performClick()
        toast("保存成功")
        // After saving, the flow moves on to the vehicle certification screen.
        assertEquals(com.jalnovan.library.ui.activity.JalnoVanRZCarActivity::class.java.name, Host.nextIntent(rz)!!.component!!.className)
        val saved = store.find("libDrivers", "id", "702")!!
        assertEquals("王证", Json.str(saved, "name"))
        // The date from tv_jsz_time is stored under linceseFirstTime.
        assertEquals("2012-01-01", Json.str(saved, "linceseFirstTime"))
    }
}
