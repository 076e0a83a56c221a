package com.quamero.jalnovan

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.quamero.jalnovan.activity.BankCardListActivity
import com.quamero.jalnovan.activity.WalletActivity
import com.quamero.jalnovan.fragment.MyInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Wallet, bank cards, withdrawal, income report, fuel card, deductions, contracts, deposit bills. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    // ---- helpers: reaching screens as the user does ----

    /** Lays the activity out (pagers and lists create their pages and rows then) and runs the looper. */
    private fun show(a: Activity, ms: Long = 300) {
        repeat(3) {
            val root = a.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            Host.waitUntil(ms / 3) { false }
        }
    }

    private fun texts(a: Activity): List<String> {
        show(a, 30)
        return Host.texts(a.window.decorView)
    }

    /** Waits until the screen shows [text] somewhere. */
    private fun shows(a: Activity, text: String, timeoutMs: Long = 10_000) =
        Host.waitUntil(timeoutMs) { texts(a).any { it.contains(text) } }

    private fun clickItem(rv: RecyclerView, pos: Int, id: Int? = null) {
        val adapter = rv.adapter!!
        @Suppress("UNCHECKED_CAST")
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = a.createViewHolder(rv, a.getItemViewType(pos))
        a.bindViewHolder(holder, pos)
        (if (id == null) holder.itemView else holder.itemView.findViewById<View>(id)).performClick()
    }

    /** Clicks the view showing [text] (or its nearest clickable parent) under [root]. */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root) ?: error("no \"$text\" on screen")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    private fun login(mobile: String) = Host.login(mobile, "123456") as MainActivity

    private fun tab(main: MainActivity, index: Int) {
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        show(main)
    }

    /** 我的 tab → grid item [pos] of the first grid → the screen it opens. */
    private fun myGrid(main: MainActivity, pos: Int): Activity {
        tab(main, 3)
        val my = main.supportFragmentManager.fragments.first { it is MyInfoFragment }
        clickItem(my.requireView().findViewById(R.id.recyclerView1), pos)
        return Host.next(main)!!.also { show(it) }
    }

    private fun rv(a: Activity, id: Int = R.id.recyclerView): RecyclerView = a.findViewById(id)

    private fun store() = Host.server.store()

    // ---- wallet ----

    @Test
    fun walletShowsBalanceAndWithdrawnAndNotWithdrawnTabs() {
        val wallet = myGrid(login("13800000071"), 0)
        assertTrue(wallet is WalletActivity)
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
        val t = texts(list).joinToString("|")
        assertTrue(t, t.contains("中国工商银行") && t.contains("支付宝"))
    }
}
