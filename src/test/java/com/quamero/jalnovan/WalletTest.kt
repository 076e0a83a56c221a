/*
 * Tests the wallet, bank card, withdrawal, income report, fuel card, deduction, contract and
 * deposit screens. They log in as fixed drivers and reach each screen by the same taps a user
 * would make, through the helpers at the top. Robolectric does not lay views out or start
 * activities by itself. So show() measures and lays out each screen, and Host.next/nextIntent pick
 * up the started activity. forResult builds the started screen by hand and passes its result back.
 * Checks are made on visible texts, toasts and the records in Host.server's store.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.baidu.ocr.ui.camera.CameraActivity
import com.flyco.tablayout.CommonTabLayout
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quamero.jalnovan.activity.AddAlipayAccountActivity
import com.quamero.jalnovan.activity.AddBankCardActivity
import com.quamero.jalnovan.activity.AgreActivity
import com.quamero.jalnovan.activity.BankCardDetailsActivity
import com.quamero.jalnovan.activity.BankCardListActivity
import com.quamero.jalnovan.activity.CommonAgreActivity
import com.quamero.jalnovan.activity.CommonWebActivity
import com.quamero.jalnovan.activity.DeductActivity
import com.quamero.jalnovan.activity.FrontMoneyActivity
import com.quamero.jalnovan.activity.OilActivity
import com.quamero.jalnovan.activity.OilDetailsActivity
import com.quamero.jalnovan.activity.PriceReportActivity
import com.quamero.jalnovan.activity.WalletActivity
import com.quamero.jalnovan.activity.WithdrawnActivity
import com.quamero.jalnovan.activity.WithdrawnListActivity
import com.quamero.jalnovan.activity.WithdrawnRecordActivity
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.BankNameEntity
import com.quamero.jalnovan.fragment.AllIncomeFragment
import com.quamero.jalnovan.fragment.DeductFragment
import com.quamero.jalnovan.fragment.DriverHomeFragment
import com.quamero.jalnovan.fragment.FrontMoneyFragment
import com.quamero.jalnovan.fragment.MonthIncomeFragment
import com.quamero.jalnovan.fragment.MyInfoFragment
import com.quamero.jalnovan.fragment.YearIncomeFragment
import com.quamero.jalnovan.view.CodeEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate

/** Wallet, bank cards, withdrawal, income report, fuel card, deductions, contracts, deposit bills. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    // ---- helpers: reaching screens as the user does ----

    /** Lays the activity out (pagers and lists create their pages and rows then) and runs the looper. */
    private fun show(a: Activity, ms: Long = 300) {
        // Three measure and layout passes at a fixed 720×1280, each followed by a third of ms of
        // looper time. Pages or rows added by one pass are laid out in the next. With the default
        // 300 ms, each pass waits 100 ms.
        repeat(3) {
            val root = a.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            Host.waitUntil(ms / 3) { false }
        }
    }

    /**
     * Uses a short 30 ms layout (three 10 ms waits), so it can be called on every poll of a wait.
     */
    private fun texts(a: Activity): List<String> {
        show(a, 30)
        return Host.texts(a.window.decorView)
    }

    /** Waits until the screen shows [text] somewhere. */
    private fun shows(a: Activity, text: String, timeoutMs: Long = 10_000) =
        Host.waitUntil(timeoutMs) { texts(a).any { it.contains(text) } }

    /** Clicks row [pos] (or the view [id] in it): the shown row when laid out, else a freshly bound one. */
    private fun clickItem(rv: RecyclerView, pos: Int, id: Int? = null) {
        // When the row is on screen its own holder is clicked, and the return skips the fallback
        // below.
        rv.findViewHolderForAdapterPosition(pos)?.let { shown ->
            (if (id == null) shown.itemView else shown.itemView.findViewById<View>(id)).performClick()
            return
        }
        // Otherwise a holder is created and bound through the adapter, so the click listeners set
        // during binding exist even for a row never laid out. The !! fails when the list has no
        // adapter.
        val adapter = rv.adapter!!
        @Suppress("UNCHECKED_CAST")
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The view type of the position is used, so lists with several row layouts get the
        // matching holder.
        val holder = a.createViewHolder(rv, a.getItemViewType(pos))
        a.bindViewHolder(holder, pos)
        (if (id == null) holder.itemView else holder.itemView.findViewById<View>(id)).performClick()
    }

    /** Clicks the view showing [text] (or its nearest clickable parent) under [root]; views added last (popups) first. */
    private fun clickText(root: View, text: String) {
        // Depth-first search that skips invisible or gone subtrees and matches only on exact text.
        // Children are searched from last to first, so a popup attached late wins over text behind
        // it.
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The search fails with the missing text named, rather than with a null pointer.
        var v: View? = find(root) ?: error("no \"$text\" on screen")
        // Climbs from the matched text to the first ancestor that has a click listener. If there
        // is none, v ends up null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** Waits until a toast with exactly [text] was shown (later toasts may follow it). */
    private fun toast(text: String) = Host.waitUntil { ShadowToast.showedToast(text) }

    /**
     * Every driver in these tests logs in with the same password.
     */
    private fun login(mobile: String) = Host.login(mobile, "123456") as MainActivity

    /**
     * The tab views sit in the first child of the CommonTabLayout, so index picks a tab in display
     * order.
     */
    private fun tab(main: MainActivity, index: Int) {
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        show(main)
    }

    /** 我的 tab → grid item [pos] of the first grid → the screen it opens. */
    private fun myGrid(main: MainActivity, pos: Int): Activity {
        // Tab index 3 holds MyInfoFragment. first() throws if that fragment has not been added.
        tab(main, 3)
        val my = main.supportFragmentManager.fragments.first { it is MyInfoFragment }
        clickItem(my.requireView().findViewById(R.id.recyclerView1), pos)
        // The screen opened from the grid is laid out before it is returned, so callers can read
        // its views straight away.
        return Host.next(main)!!.also { show(it) }
    }

    private fun rv(a: Activity, id: Int = R.id.recyclerView): RecyclerView = a.findViewById(id)

    private fun store() = Host.server.store()

    /** Lets delayed main-thread work (debounces, short delays) run. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The view of the dialog fragment shown under [tag], once it is there. */
    private fun dialog(a: FragmentActivity, tag: String): View {
        var f: DialogFragment? = null
        // f is captured inside the condition, and the wait ends only once the fragment exists and
        // its view has been created. Otherwise the assertion fails and names the tag.
        assertTrue("no dialog $tag", Host.waitUntil { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.also { f = it }?.view != null })
        return f!!.requireView()
    }

    /** Starts the screen [from] started for a result, lets it answer, and hands the answer back. */
    private fun forResult(from: Activity, answer: (Activity) -> Unit) {
        // The started screen is built by hand from the same intent and answers the test's actions.
        // Once it finishes, its result code and data are delivered to from as if that were the
        // real result.
        val intent = Host.nextIntent(from)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        show(screen)
        answer(screen)
        assertTrue(Host.waitUntil { screen.isFinishing })
        shadowOf(from).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Compares driver ids as strings, so a record matches whether the stored id is a number or
     * text.
     */
    private fun cards(driver: Int) = store().where("bankCards") { it.get("driverid").asString == driver.toString() }

    private fun openWithdraw(mobile: String): Pair<Activity, WithdrawnActivity> {
        val wallet = myGrid(login(mobile), 0)
        wallet.findViewById<View>(R.id.btn_tx).performClick()
        val w = Host.next(wallet) as WithdrawnActivity
        show(w)
        // Waits until the payout account is shown, so the withdrawal screen's data has loaded
        // before the test acts.
        assertTrue(Host.waitUntil { w.findViewById<TextView>(R.id.tv_account).text.isNotEmpty() })
        return wallet to w
    }

    /** Logs in; the driver's own push shows in the top bar, a tap on it opens the screen it names. */
    private fun openFromPush(mobile: String): Activity {
        val main = login(mobile)
        // Waits until the driver's push text has arrived in the top bar before tapping it.
        assertTrue(Host.waitUntil { main.findViewById<TextView>(R.id.tv_msg_id).text.isNotEmpty() })
        main.findViewById<View>(R.id.layout_tips).performClick()
        return Host.next(main)!!.also { show(it) }
    }

    /**
     * Tabs inside opened screens use the id tabLayout, not the main screen's tab_layout.
     */
    private fun clickTab(a: Activity, index: Int) {
        (a.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        show(a)
    }

    private fun enterWalletPassword(w: FragmentActivity, pwd: String) {
        // Typing the password and confirming is enough; the dialog is found by its tag
        // "WalletPwdView".
        val pwdView = dialog(w, "WalletPwdView")
        pwdView.findViewById<EditText>(R.id.editPwd).setText(pwd)
        pwdView.findViewById<View>(R.id.tv_confirm).performClick()
    }

    // ---- wallet ----

    @Test
    fun walletShowsBalanceAndWithdrawnAndNotWithdrawnTabs() {
        val wallet = myGrid(login("13800000071"), 0)
        assertTrue(wallet is WalletActivity)
        // The balance is compared as the exact text "1500.0".
        assertTrue(Host.waitUntil { wallet.findViewById<TextView>(R.id.tv_money).text == "1500.0" })
        // 已提现 tab: the driver's withdrawal records with their review state.
        assertTrue(shows(wallet, "W7103"))
        assertTrue(shows(wallet, "未审核"))
        assertTrue(shows(wallet, "已通过"))
        // 未提现 tab: the settled waybill not yet withdrawn.
        wallet.findViewById<View>(R.id.tv_wtx_frame).performClick()
        assertTrue(shows(wallet, "W7101"))
    }

    @Test
    fun bankCardListShowsTheDriversCardsAndAccounts() {
        val wallet = myGrid(login("13800000071"), 0)
        wallet.findViewById<View>(R.id.btn_bankcard).performClick()
        val list = Host.next(wallet)!!
        assertTrue(list is BankCardListActivity)
        assertTrue(shows(list, "中国建设银行"))
        // The texts are joined with "|", so a failed check prints everything on the screen.
        val t = texts(list).joinToString("|")
        assertTrue(t, t.contains("中国工商银行") && t.contains("支付宝"))
    }

    @Test
    fun addBankCardWithBankNameCompletionAndCardPhotoRecognised() {
        val wallet = myGrid(login("13800000071"), 0)
        wallet.findViewById<View>(R.id.btn_bankcard).performClick()
        val list = Host.next(wallet)!!
        show(list)
        list.findViewById<View>(R.id.layout_add).performClick()
        // The popup is searched from the content root, and the last-added views come first, so its
        // "bank card" entry is found.
        clickText(list.findViewById(android.R.id.content), "银行卡")
        val add = Host.next(list) as AddBankCardActivity
        show(add)
        // The driver's own name is filled in; once typing stops the ID photos are not asked for.
        assertTrue(Host.waitUntil { add.findViewById<EditText>(R.id.editusername).text.toString() == "王钱包" })
        // Moving the looper 900 ms on lets the delayed check after typing run before the
        // visibility is read.
        later(900)
        assertEquals(View.GONE, add.findViewById<View>(R.id.layout_user).visibility)

        // Bank name completion offers the banks whose name holds the typed text.
        val bankName = add.findViewById<AutoCompleteTextView>(R.id.editbankname)
        assertTrue(Host.waitUntil { bankName.adapter != null })
        // The adapter's filter runs asynchronously, so the count is polled rather than read at
        // once.
        bankName.adapter.let { it as android.widget.Filterable }.filter.filter("建设")
        assertTrue(Host.waitUntil { bankName.adapter.count == 1 })
        // Sets the field to the single suggestion's bank name, as picking it would.
        bankName.setText((bankName.adapter.getItem(0) as BankNameEntity).bankName)

        // The card photo goes through the OCR stand-in: the number is read and the photo uploaded.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "card-photo.jpg")
        // A small real JPEG is written, so decoding and uploading the photo have a valid image.
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The sidecar next to the photo holds the recognition result the test expects: the spaced
        // number "6217 0000 1111 2222 333" must appear as "6217000011112222333".
        File(photo.path + ".json").writeText("""{"bankCardNumber":"6217 0000 1111 2222 333","bankName":"中国建设银行"}""")
        System.setProperty("ocr.camera.image", photo.path)
        add.findViewById<View>(R.id.layout_ocr).performClick()
        // The camera screen must be CameraActivity, and its result goes back to the add screen.
        forResult(add) { assertTrue(it is CameraActivity) }
        assertTrue(Host.waitUntil { add.findViewById<EditText>(R.id.editaccount).text.toString() == "6217000011112222333" })
        assertTrue(toast("上传成功"))

        add.findViewById<EditText>(R.id.editaddress).setText("杭州文三路支行")
        add.findViewById<View>(R.id.tv_add).performClick()
        assertTrue(toast("添加成功"))
        // The new card is found in the store by its number. The list then shows it masked by its
        // last four digits, "**** 2333".
        val card = cards(71).first { it.get("account").asString == "6217000011112222333" }
        assertEquals("中国建设银行", card.get("bank").asString)
        assertEquals("CCB", card.get("bankcode").asString)
        assertTrue(card.get("bankcardimg").asString.isNotEmpty())
        // The list hears of the new card and shows it.
        assertTrue(shows(list, "**** 2333"))
    }

    @Test
    fun addAlipayAccountNeedsANameThenIsAdded() {
        val wallet = myGrid(login("13800000071"), 0)
        wallet.findViewById<View>(R.id.btn_bankcard).performClick()
        val list = Host.next(wallet)!!
        show(list)
        list.findViewById<View>(R.id.layout_add).performClick()
        clickText(list.findViewById(android.R.id.content), "支付宝")
        val add = Host.next(list) as AddAlipayAccountActivity
        add.findViewById<EditText>(R.id.editaccount).setText("wang.qianbao@example.com")
        add.findViewById<View>(R.id.tv_add).performClick()
        // The name check is local: the prompt is shown at once and nothing reaches the server.
        assertEquals("请输入真实姓名!", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.editname).setText("王钱包")
        add.findViewById<View>(R.id.tv_add).performClick()
        assertTrue(toast("添加成功"))
        val card = cards(71).first { it.get("account").asString == "wang.qianbao@example.com" }
        // An Alipay account is stored with cardtype 1.
        assertEquals(1, card.get("cardtype").asInt)
    }

    @Test
    fun deleteBankCardAfterConfirming() {
        val wallet = myGrid(login("13800000071"), 0)
        wallet.findViewById<View>(R.id.btn_bankcard).performClick()
        val list = Host.next(wallet)!!
        assertTrue(shows(list, "中国建设银行"))
        // Assumes the list shows cards in the store's order, so the store index of card 7103 is
        // its row.
        val pos = cards(71).indexOfFirst { it.get("id").asInt == 7103 }
        clickItem(rv(list), pos)
        val details = Host.next(list) as BankCardDetailsActivity
        // The details screen receives the card as the serializable "entity" extra.
        assertEquals(7103, (details.intent.getSerializableExtra("entity") as BankCardEntity).id)
        details.findViewById<View>(R.id.tv_delete).performClick()
        dialog(details, "DelBankView").findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("删除成功"))
        // After the delete, the card has also gone from the store.
        assertNull(store().byId("bankCards", 7103))
    }

    // ---- withdrawal ----

    @Test
    fun withdrawPickedWaybillsWithResignPasswordAndSmsCode() {
        // Driver 72 has two settled waybills.
        val (wallet, w) = openWithdraw("13800000072")
        assertEquals("赵提现 - 中国工商银行", w.findViewById<TextView>(R.id.tv_bank).text.toString())
        // Pick both settled waybills on the list screen.
        w.findViewById<View>(R.id.tv_toselect).performClick()
        forResult(w) { list ->
            assertTrue(list is WithdrawnListActivity)
            assertTrue(shows(list, "共2条数据"))
            list.findViewById<View>(R.id.tv_select).performClick()
            list.findViewById<View>(R.id.right_menu).performClick()
            dialog(list as FragmentActivity, "SelectView").findViewById<View>(R.id.tv_confirm).performClick()
        }
        // After both are picked, the amount is 2000.0 across 2 waybills.
        assertEquals("2000.0", w.findViewById<EditText>(R.id.editMoney).text.toString())
        assertEquals("2单", w.findViewById<TextView>(R.id.tv_waybill_count).text.toString())

        // W7202 was signed for another account: re-sign, wallet password, then the SMS code.
        w.findViewById<View>(R.id.button_submit).performClick()
        // Order matters: the re-sign tip comes first, then the wallet password, then the SMS code
        // dialog.
        dialog(w, "signAgreTips").findViewById<View>(R.id.tv_confirm).performClick()
        enterWalletPassword(w, "135790")
        val codeView = dialog(w, "CodeView")
        assertTrue(toast("验证码已发送！"))
        // The code sent is read from the store's withdrawCodes for this mobile.
        val code = store().find("withdrawCodes", "mobile", "13800000072")!!.get("code").asString
        // Filling the code field submits by itself; there is no button to press.
        codeView.findViewById<CodeEditText>(R.id.codeEdit).setText(code)
        assertTrue(toast("提交成功！"))

        // Both waybills end in status 8 after the withdrawal.
        assertEquals(8, store().find("waybills", "waybillid", "W7201")!!.get("status").asInt)
        assertEquals(8, store().find("waybills", "waybillid", "W7202")!!.get("status").asInt)
        val records = store().where("withdrawals") { it.get("userid").asInt == 72 }
        // Summed with a 0.001 tolerance, because the fees are doubles.
        assertEquals(2000.0, records.sumOf { it.get("fee").asDouble }, 0.001)
        // The wallet hears of it and shows the new balance.
        assertTrue(Host.waitUntil { wallet.findViewById<TextView>(R.id.tv_money).text == "0.0" })

        // Withdrawal records, from the right menu.
        w.findViewById<View>(R.id.img_right_menu).performClick()
        val rec = Host.next(w)!!
        assertTrue(rec is WithdrawnRecordActivity)
        assertTrue(shows(rec, "W7202"))
        assertTrue(shows(rec, "未审核"))
    }

    @Test
    fun withdrawPickedWaybillGoesToTheCompanysDesignatedAccount() {
        // Before any pick, the account shown ends in 7501.
        val (_, w) = openWithdraw("13800000075")
        assertEquals("6222020000000007501", w.findViewById<TextView>(R.id.tv_account).text.toString())
        // W7501's company pays only to the driver's CCB card: pick it and confirm that account.
        w.findViewById<View>(R.id.tv_toselect).performClick()
        forResult(w) { list ->
            assertTrue(shows(list, "共1条数据"))
            list.findViewById<View>(R.id.tv_select).performClick()
            list.findViewById<View>(R.id.right_menu).performClick()
            // The designated-account tip must be confirmed before the selection dialog.
            dialog(list as FragmentActivity, "TXTipsView").findViewById<View>(R.id.tv_confirm).performClick()
            dialog(list, "SelectView").findViewById<View>(R.id.tv_confirm).performClick()
        }
        w.findViewById<View>(R.id.button_submit).performClick()
        enterWalletPassword(w, "135790")
        assertTrue(toast("提交成功！"))
        // The payout goes to the card ending in 7502, on both the waybill and the withdrawal
        // record.
        assertEquals("6217000000000007502", store().find("waybills", "waybillid", "W7501")!!.get("signaccount").asString)
        assertEquals("6217000000000007502", store().find("withdrawals", "waybillid", "W7501")!!.get("account").asString)
    }

    @Test
    fun withdrawRefusesWrongAccountTypeAndWrongWalletPassword() {
        // Driver 71 can withdraw 1500.0 from waybill W7101.
        val (_, w) = openWithdraw("13800000071")
        assertTrue(Host.waitUntil { w.findViewById<EditText>(R.id.editMoney).text.toString() == "1500.0" })
        // A freight waybill cannot go to the Alipay account.
        w.findViewById<View>(R.id.layout_select_card).performClick()
        val select = dialog(w, "BankCardView")
        // Row 1 is the Alipay account, shown by its mobile number.
        clickItem(select.findViewById(R.id.recyclerView), 1)
        // Moving the looper 600 ms on lets the dialog close and the new account apply.
        later(600)
        assertEquals("13800000071", w.findViewById<TextView>(R.id.tv_account).text.toString())
        w.findViewById<View>(R.id.button_submit).performClick()
        // The account-type check is local, so its toast is already the latest one.
        assertEquals("运单号：W7101提现必须为银行卡！", ShadowToast.getTextOfLatestToast())

        // Back to the bank card; a wrong wallet password is refused by the server.
        w.findViewById<View>(R.id.layout_select_card).performClick()
        // Row 0 switches back to the bank card.
        clickItem(dialog(w, "BankCardView").findViewById(R.id.recyclerView), 0)
        later(600)
        w.findViewById<View>(R.id.button_submit).performClick()
        enterWalletPassword(w, "000000")
        assertTrue(toast("提现密码错误"))
        // W7101 stays in status 7, so nothing was withdrawn.
        assertEquals(7, store().find("waybills", "waybillid", "W7101")!!.get("status").asInt)
    }

    // ---- income report ----

    @Test
    fun incomeReportByMonthYearAndTotalWithChartValues() {
        // Grid item 2 opens the income report.
        val report = myGrid(login("13800000071"), 2) as PriceReportActivity
        val frags = report.supportFragmentManager.fragments
        val month = frags.first { it is MonthIncomeFragment }.requireView()
        // This month's settled waybills: 1500 + 2000 + 800 of freight, today.
        assertTrue(Host.waitUntil { month.findViewById<TextView>(R.id.tv_money).text == "4300.0" })
        assertEquals("3 车", month.findViewById<TextView>(R.id.tv_waybill_count).text.toString())
        val bars = month.findViewById<BarChart>(R.id.barChart).data.getDataSetByIndex(0)
        // One bar per day of the current month, for example 31 entries in a 31-day month.
        assertEquals(LocalDate.now().lengthOfMonth(), bars.entryCount)
        // Entries are zero-based, so on the 15th today's bar is index 14 and holds the whole 4300.
        assertEquals(4300f, bars.getEntryForIndex(LocalDate.now().dayOfMonth - 1).y, 0.01f)
        assertTrue(shows(report, "W7102"))
        // The fuel-card share of the month.
        month.findViewById<View>(R.id.tv_type).performClick()
        show(report)
        clickText(report.findViewById(android.R.id.content), "油卡")
        // After switching the type, only the fuel-card part, 300.0, is counted.
        assertTrue(Host.waitUntil { month.findViewById<TextView>(R.id.tv_money).text == "300.0" })

        clickTab(report, 1)
        val year = frags.first { it is YearIncomeFragment }.requireView()
        assertTrue(Host.waitUntil { year.findViewById<TextView>(R.id.tv_money).text == "4300.0" })
        val months = year.findViewById<BarChart>(R.id.barChart).data.getDataSetByIndex(0)
        // Months are zero-based too: March is index 2.
        assertEquals(4300f, months.getEntryForIndex(LocalDate.now().monthValue - 1).y, 0.01f)

        clickTab(report, 2)
        val total = frags.first { it is AllIncomeFragment }.requireView()
        assertTrue(Host.waitUntil { total.findViewById<TextView>(R.id.tv_money).text == "4600.0" })
        assertEquals("3 车", total.findViewById<TextView>(R.id.tv_waybill_count).text.toString())
        // The total pie has two slices.
        assertEquals(2, total.findViewById<PieChart>(R.id.pieChart).data.getDataSetByIndex(0).entryCount)
    }

    // ---- ALCT invoice confirmation ----

    @Test
    fun certifiedDriverConfirmsAlctInvoiceWhenMainOpens() {
        // Removing the marker first means it can only come back through this login.
        store().driver(71).remove("_invoiceConfirmedAt")
        login("13800000071")
        // The marker appears again once the main screen has opened.
        assertTrue(Host.waitUntil { store().driver(71).has("_invoiceConfirmedAt") })
    }

    // ---- fuel card (opened by a push) ----

    @Test
    fun fuelCardBalanceStationsPayCodeAndFuels() {
        // Driver 73's push opens the fuel card screen.
        val oil = openFromPush("13800000073")
        assertTrue(oil is OilActivity)
        assertTrue(Host.waitUntil { oil.findViewById<TextView>(R.id.tv_oil_money).text == "520.5" })
        // Stations of the city the location is in.
        assertTrue(shows(oil, "示例加油站(西湖店)"))
        // No station from another city is listed.
        assertTrue(texts(oil).none { it.contains("南京店") })
        // The pay code is drawn as a QR code holding the code the server gave.
        oil.findViewById<View>(R.id.img_qrc_gray).performClick()
        val qrc = dialog(oil as FragmentActivity, "OilQrcView")
        // The drawn QR code is read back from its pixels with ZXing and compared with the pay code
        // kept in the store.
        val bitmap = (qrc.findViewById<ImageView>(R.id.img_qrc).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(store().find("oilCards", "driverid", 73)!!.get("_payCode").asString, read.text)
        // The QR dialog is closed before the station list is tapped.
        qrc.findViewById<View>(R.id.layout_cancel).performClick()
        // A station's fuels.
        clickItem(rv(oil), 0)
        val details = Host.next(oil)!!
        assertTrue(details is OilDetailsActivity)
        assertTrue(shows(details, "0#柴油"))
        assertTrue(shows(details, "7.10 元"))
    }

    // ---- deductions, contracts, deposits ----

    @Test
    fun deductionsListedManualSignAndContractPreview() {
        // Grid item 5 opens the deductions screen.
        val deduct = myGrid(login("13800000071"), 5) as DeductActivity
        // The two DeductFragments are ordered by their "type" argument, so open is the lower type.
        // The destructuring throws if fewer than two are present.
        val (open, done) = deduct.supportFragmentManager.fragments.filterIsInstance<DeductFragment>()
            .sortedBy { it.requireArguments().getInt("type") }
        assertTrue(shows(deduct, "运单W7101货损扣款"))
        show(deduct)
        // Unsigned: the signing page opens.
        clickItem(open.requireView().findViewById(R.id.recyclerView), 0, R.id.tv_action)
        val sign = Host.nextIntent(deduct)!!
        assertEquals(CommonWebActivity::class.java.name, sign.component!!.className)
        // The signing URL names deduction 7101.
        assertTrue(sign.getStringExtra("url")!!.endsWith("driver/deduct/signPage?id=7101"))
        // Signed: the agreement preview opens and the page holds the deduction.
        clickTab(deduct, 1)
        val doneList = done.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The signed list loads after the tab switch, so its row count is awaited.
        assertTrue(Host.waitUntil { doneList.adapter!!.itemCount == 1 })
        clickItem(doneList, 0, R.id.tv_action)
        val preview = Host.nextIntent(deduct)!!
        assertEquals("详情", preview.getStringExtra("title"))
        // The preview URL is fetched over HTTP, and the page must name the signed deduction.
        assertTrue(URL(preview.getStringExtra("url")).readText().contains("运单W7102延误扣款"))
    }

    @Test
    fun contractsListedFromDriverTabAndPreviewed() {
        val main = login("13800000071")
        // Tab 2 holds DriverHomeFragment, whose row 1 opens the contracts.
        tab(main, 2)
        val home = main.supportFragmentManager.fragments.first { it is DriverHomeFragment }
        clickItem(home.requireView().findViewById(R.id.recyclerView), 1)
        val agre = Host.next(main)!!
        assertTrue(agre is AgreActivity)
        assertTrue(shows(agre, "HT-W7102"))
        assertTrue(shows(agre, "签署锁定成功"))
        clickItem(rv(agre), 0)
        val preview = Host.nextIntent(agre)!!
        assertEquals(CommonAgreActivity::class.java.name, preview.component!!.className)
        // The preview page is fetched and must hold the contract number.
        assertTrue(URL(preview.getStringExtra("url")).readText().contains("HT-W7102"))
    }

    @Test
    fun depositBillsPaidAndRefundedOpenedByPush() {
        // Driver 74's push opens the deposit bills.
        val bills = openFromPush("13800000074")
        assertTrue(bills is FrontMoneyActivity)
        assertTrue(shows(bills, "W7401"))
        clickTab(bills, 1)
        // The second FrontMoneyFragment is the refunded list.
        val refunded = (bills as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<FrontMoneyFragment>()[1].requireView()
        // Each poll lays the screen out again, so the refunded page's rows get created.
        assertTrue(Host.waitUntil { show(bills, 30); Host.texts(refunded).any { it.contains("W7402") } })
        // A paid bill must not appear among the refunded ones.
        assertTrue(Host.texts(refunded).none { it.contains("W7401") })
    }
}
