/*
 * Robolectric tests that drive the 货源 tab end to end and check both the on-screen text and the
 * records in the test server's store. Each test logs in through `sourceTab`, then acts on rows
 * found by their text. `rows` first lays the window out very tall, so the lists bind every item
 * before they are read. Async results are awaited with `Host.waitUntil` or by waiting for a toast.
 * Dialogs are found by fragment tag through `dialog`, and later screens are reached with
 * `Host.next`.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.WheelView
import com.google.gson.JsonObject
import com.quamero.jalnovan.activity.AppointWaybillActivity
import com.quamero.jalnovan.activity.BiddingDetailsActivity
import com.quamero.jalnovan.activity.SearchTaskActivity
import com.quamero.jalnovan.activity.SearchTaskDetailActivity
import com.quamero.jalnovan.activity.SourceDetailActivity
import com.quamero.jalnovan.fragment.BiddingRecordFragment
import com.quamero.jalnovan.fragment.SourceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Json

/** The 货源 tab: browse and filter sources, grab, bid, source detail, bid records, task plans. */
@RunWith(RobolectricTestRunner::class)
class SourceTest {
    /**
     * A getter, not a stored value, so each read goes back to the server's store and sees changes
     * made by the steps before it.
     */
    private val store get() = Host.server.store()

    /** Logs in as the source jobs' driver and opens the 货源 tab; returns MainActivity and the tab's fragment. */
    private fun sourceTab(): Pair<MainActivity, SourceFragment> {
        // Logs in as the driver the source jobs belong to; the cast fails at once if login lands
        // on any other activity.
        val main = Host.login("13800000501", "123456") as MainActivity
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<SourceFragment>().first()
        // The tab loads its list asynchronously, so tests start only once at least one row is
        // bound.
        assertTrue(Host.waitUntil { rows(main, fragment.requireView()).isNotEmpty() })
        return main to fragment
    }

    /** Lays the screen out tall enough for every row and returns the list's row views. */
    private fun rows(activity: Activity, root: View, list: Int = R.id.recyclerView): List<View> {
        // Re-measures the whole window on every call, so rows added since the last call are bound
        // before they are read.
        lay(activity.window.decorView)
        val rv = root.findViewById<RecyclerView>(list)
        // findViewHolderForAdapterPosition gives null for items with no bound holder, and
        // mapNotNull drops them, so an unlaid-out list returns fewer rows than itemCount.
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun lay(root: View) {
        // A 720 by 40,000 exact spec gives the RecyclerView room to bind every item; for example,
        // all 11 filtered sources fit, so no scrolling is needed.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40_000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 40_000)
    }

    /**
     * Joins each row's texts with "|" so one contains check can cover the whole row.
     */
    private fun texts(activity: Activity, root: View) = rows(activity, root).map { Host.texts(it).joinToString("|") }

    /**
     * first throws NoSuchElementException when no row holds the text, which fails the test at that
     * step.
     */
    private fun row(activity: Activity, root: View, text: String): View =
        rows(activity, root).first { Host.texts(it).any { t -> t.contains(text) } }

    private fun waybill(id: Int): JsonObject = store.byId("waybills", id)

    /**
     * Returns whether the latest toast matched within the wait; callers assert on it because the
     * toast arrives after an async reply.
     */
    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun dialog(activity: FragmentActivity, fragment: Fragment?, tag: String): DialogFragment? {
        lateinit var found: DialogFragment
        // Polls for up to 5,000 ms; `found` is read only when `ok` is true, so the lateinit is
        // never read unset.
        val ok = Host.waitUntil(5_000) {
            // Dialogs shown by a fragment live in its child manager, so the activity's manager is
            // searched only when `fragment` is null.
            val f = (fragment?.childFragmentManager ?: activity.supportFragmentManager).findFragmentByTag(tag)
            (f as? DialogFragment)?.takeIf { it.view != null }?.also { found = it } != null
        }
        return if (ok) found else null
    }

    /** Picks province, city and district on the address wheels as a user scrolls them. */
    private fun pick(wheels: LinkageWheelLayout, vararg names: String) {
        // zip stops at the shorter list, so passing fewer names leaves the remaining wheels as
        // they are.
        listOf(wheels.firstWheelView, wheels.secondWheelView, wheels.thirdWheelView).zip(names).forEach { (w: WheelView, name) ->
            w.scrollTo(w.data.indexOfFirst { w.formatItem(it) == name })
        }
    }

    @Test
    fun browseFilterByStartAndEndThenLoadMore() {
        val (main, source) = sourceTab()
        val view = source.requireView()
        // Before any filter, the count label only needs to start with "共".
        assertTrue(view.findViewById<TextView>(R.id.tv_all_msg).text.startsWith("共"))

        view.findViewById<View>(R.id.layout_search).performClick()
        // The address wheels fill asynchronously; picking before data arrives would find no
        // matching item.
        Host.waitUntil(2_000) { main.findViewById<LinkageWheelLayout>(R.id.wheel_picker_address_wheel)?.firstWheelView?.data?.isNotEmpty() == true }
        val wheels = main.findViewById<LinkageWheelLayout>(R.id.wheel_picker_address_wheel)
        main.findViewById<View>(R.id.tv_start_address).performClick()
        // Both address fields share one wheel layout, so each field is clicked before its wheels
        // are scrolled.
        pick(wheels, "江苏省", "苏州市", "姑苏区")
        main.findViewById<View>(R.id.tv_end_address).performClick()
        pick(wheels, "浙江省", "宁波市", "鄞州区")
        assertEquals("江苏省苏州市姑苏区", main.findViewById<TextView>(R.id.tv_start_address).text.toString())
        main.findViewById<View>(R.id.tv_screen).performClick()

        // 11 filtered sources, of which the first page shows 10.
        assertTrue(Host.waitUntil { view.findViewById<TextView>(R.id.tv_all_msg).text == "共11条数据" })
        assertEquals(10, rows(main, view).size)
        assertTrue(rows(main, view).all { Host.texts(it).contains("江苏省苏州市姑苏区") })

        // The next page keeps the filter: the 11th source, then an empty page.
        view.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // The second page adds one row, for 11 in all.
        assertTrue(Host.waitUntil { rows(main, view).size == 11 })
        view.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        assertTrue(toast("没有更多数据！"))
        // The empty page leaves the list at 11 rows.
        assertEquals(11, rows(main, view).size)

        // A pull to refresh drops the filter; then a start area alone gets the code's prompt.
        view.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Any other count label means the unfiltered list has reloaded.
        assertTrue(Host.waitUntil { view.findViewById<TextView>(R.id.tv_all_msg).text != "共11条数据" })
        view.findViewById<View>(R.id.layout_search).performClick()
        // tv_reset clears both addresses, so only a start area is picked below.
        main.findViewById<View>(R.id.tv_reset).performClick()
        main.findViewById<View>(R.id.tv_start_address).performClick()
        pick(main.findViewById(R.id.wheel_picker_address_wheel), "江苏省", "苏州市", "虎丘区")
        main.findViewById<View>(R.id.tv_screen).performClick()
        // Read without waiting: the test expects this prompt straight after the click.
        assertEquals("终点地址为空！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun grabWithChosenCarAndMatchmakingGrab() {
        val (main, source) = sourceTab()
        // tv_qd is the grab button on the 瓷砖 row.
        row(main, source.requireView(), "瓷砖").findViewById<View>(R.id.tv_qd).performClick()
        // Two cars: the picker lists both; the second one grabs.
        val picker = dialog(main, source, "SelectCarView")!!
        val cars = rows(main, picker.requireView())
        assertEquals(2, cars.size)
        cars.first { Host.texts(it).contains("苏E50102") }.performClick()
        // The picker hands the car on half a second after the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(toast("抢单成功"))
        // Waybill 1020 now carries driver 501 and the car picked in the dialog.
        assertEquals(501L, Json.num(waybill(1020), "driverid", 0))
        assertEquals("苏E50102", Json.str(waybill(1020), "carnumber"))
        // A successful grab reloads the list: 瓷砖 drops out while 木材 remains.
        assertTrue(Host.waitUntil { texts(main, source.requireView()).let { l -> l.any { it.contains("木材") } && l.none { it.contains("瓷砖") } } })

        // A matchmaking source offers a call to the shipper and 撮合抢单.
        val match = row(main, source.requireView(), "木材")
        // Matchmaking rows hide the plain grab button.
        assertEquals(View.GONE, match.findViewById<View>(R.id.tv_qd).visibility)
        match.findViewById<View>(R.id.img_call_phone).performClick()
        // The shipper's full number, 13700000501, shows somewhere in the content view after the
        // call tap.
        assertTrue(Host.waitUntil { Host.texts(main.findViewById(android.R.id.content)).any { it.contains("13700000501") } })
        match.findViewById<View>(R.id.tv_matchmaking_rob).performClick()
        // The picker is looked up again because a new dialog instance opens for this grab.
        rows(main, dialog(main, source, "SelectCarView")!!.requireView()).first { Host.texts(it).contains("苏E50101") }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Polled, because this grab finishes without the test waiting for a toast.
        assertTrue(Host.waitUntil { Json.num(waybill(1021), "driverid", 0) == 501L })
    }

    @Test
    fun bidChecksThePriceAndCarThenSaves() {
        val (main, source) = sourceTab()
        val row = row(main, source.requireView(), "电缆")
        // tv_jj, the bid button, is visible only on rows that accept bids, such as 电缆.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_jj).visibility)
        row.findViewById<View>(R.id.tv_jj).performClick()
        val bid = dialog(main, source, "BiddingView")!!.requireView()
        // The dialog shows the source's own price, 800.0, as the reference.
        assertEquals("800.0", bid.findViewById<TextView>(R.id.tv_price).text.toString())
        val price = bid.findViewById<EditText>(R.id.tv_bidding_price)
        val confirm = bid.findViewById<View>(R.id.tv_confirm)

        // Each confirm below is checked in order: empty input, then non-numeric, then too low,
        // then no car chosen.
        confirm.performClick()
        assertEquals("请输入竞价金额", ShadowToast.getTextOfLatestToast())
        price.setText("12a")
        confirm.performClick()
        // The expected toast is the raw number-format error text for "12a".
        assertEquals("For input string: \"12a\"", ShadowToast.getTextOfLatestToast())
        price.setText("399.9")
        confirm.performClick()
        // 399.9 against the 800.0 source is refused as too low.
        assertEquals("竞价金额过低！", ShadowToast.getTextOfLatestToast())
        // 650.55 has no exact binary form; the bid still goes out as 65055 cents.
        price.setText("650.55")
        confirm.performClick()
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast())

        rows(main, bid).first { Host.texts(it).contains("苏E50101") }.performClick()
        confirm.performClick()
        assertTrue(toast("竞价成功"))
        // Bids for source 1022 are found by striveId in biddingRecords.
        val saved = store.first("biddingRecords") { Json.num(it, "striveId", 0) == 1022L }
        assertEquals(65055L, Json.num(saved, "biddingPrice", 0))
        assertEquals("苏E50101", Json.str(saved, "plateNum"))
    }

    @Test
    fun sourceDetailShowsTheWaybillAndMatchmakingTerms() {
        val (main, source) = sourceTab()
        row(main, source.requireView(), "电缆").performClick()
        val detail = Host.next(main) as SourceDetailActivity
        // The detail loads asynchronously, so the test waits for the waybill number before reading
        // the other fields.
        assertTrue(Host.waitUntil { detail.findViewById<TextView>(R.id.tv_waybillid).text == "WB00001022" })
        assertEquals("江苏省-南京市-玄武区", detail.findViewById<TextView>(R.id.tv_start_addr).text.toString())
        assertEquals("800.0 元", detail.findViewById<TextView>(R.id.tv_sjyf).text.toString())
        // An ordinary source hides the matchmaking section.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layout_matchmaking).visibility)

        row(main, source.requireView(), "木材").performClick()
        val match = Host.next(main) as SourceDetailActivity
        assertTrue(Host.waitUntil { match.findViewById<TextView>(R.id.tv_waybill_type).text == "货运在线" })
        // The shipper's 13700000501 is shown here with its middle four digits masked.
        assertEquals("137****0501", match.findViewById<TextView>(R.id.tv_fhr_phone).text.toString())
        assertEquals("整车", match.findViewById<TextView>(R.id.tv_car_use_type).text.toString())
        // Matchmaking terms show the price per trip, as "2300.0/趟".
        assertEquals("2300.0/趟", match.findViewById<TextView>(R.id.tv_sjyf).text.toString())
    }

    @Test
    fun bidRecordsListByStateAndDelete() {
        val (main, source) = sourceTab()
        row(main, source.requireView(), "铝锭").findViewById<View>(R.id.tv_record).performClick()
        val records = Host.next(main) as BiddingDetailsActivity
        val pages = records.supportFragmentManager.fragments.filterIsInstance<BiddingRecordFragment>()
        // The records screen holds two BiddingRecordFragment pages told apart by the "type"
        // argument: 0 for valid bids, 1 for invalid ones.
        val valid = pages.first { it.requireArguments().getInt("type") == 0 }
        val invalid = pages.first { it.requireArguments().getInt("type") == 1 }
        assertTrue(Host.waitUntil { rows(records, valid.requireView()).any { Host.texts(it).contains("2900元") } })
        assertTrue(Host.waitUntil { rows(records, invalid.requireView()).any { Host.texts(it).contains("1200元") } })

        // Batch mode shows the delete icons; deleting asks first.
        records.findViewById<View>(R.id.img_right_menu).performClick()
        // The row is fetched again after batch mode starts, so the view read below is the one now
        // bound.
        val mine = rows(records, valid.requireView()).first { Host.texts(it).contains("2900元") }
        assertTrue(Host.waitUntil { mine.findViewById<View>(R.id.img_del).visibility == View.VISIBLE })
        mine.findViewById<View>(R.id.img_del).performClick()
        val ask = dialog(records, valid, "DelTipsView")!!
        // The confirm dialog names the car and price of the bid being deleted.
        assertTrue(Host.texts(ask.requireView()).any { it.contains("苏E50101") && it.contains("2900") })
        ask.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("删除成功"))
        // Record 501 is gone from the store after the confirm.
        assertNull(store.byId("biddingRecords", 501))
    }

    @Test
    fun searchShipperPlansOpenDetailAndAppointWaybill() {
        val (main, source) = sourceTab()
        // 8501 is the publisher id searched for.
        source.requireView().findViewById<EditText>(R.id.editinputid).setText("8501")
        source.requireView().findViewById<View>(R.id.tv_search_id).performClick()
        val search = Host.next(main) as SearchTaskActivity
        // The search screen opens on that publisher's two task plans.
        assertTrue(Host.waitUntil { rows(search, search.window.decorView).size == 2 })

        rows(search, search.window.decorView).first { Host.texts(it).any { t -> t.contains("矿粉") } }.performClick()
        val detail = Host.next(search) as SearchTaskDetailActivity
        assertTrue(Host.waitUntil { Host.texts(detail.window.decorView).any { it.contains("矿粉") } })

        // Empty publisher id: the code's own prompt.
        search.findViewById<EditText>(R.id.editinputid).setText("")
        search.findViewById<View>(R.id.tv_search_id).performClick()
        assertEquals("请输入发布人ID", ShadowToast.getTextOfLatestToast())

        // tv_action on the 矿粉 plan opens the appoint screen.
        rows(search, search.window.decorView).first { Host.texts(it).any { t -> t.contains("矿粉") } }
            .findViewById<View>(R.id.tv_action).performClick()
        val appoint = Host.next(search) as AppointWaybillActivity
        // The driver's car is filled in asynchronously, so the test waits for it before typing.
        assertTrue(Host.waitUntil { appoint.findViewById<TextView>(R.id.tv_cph).text == "苏E50101" })
        val weight = appoint.findViewById<EditText>(R.id.input_weight)
        weight.setText("60")
        appoint.findViewById<View>(R.id.tv_submit).performClick()
        // 60 is refused with this prompt; 30 below is accepted.
        assertEquals("请输入正确单位数量", ShadowToast.getTextOfLatestToast())
        weight.setText("30")
        appoint.findViewById<View>(R.id.tv_submit).performClick()
        // The success tips dialog is shown by the activity, so no fragment is passed.
        val tips = dialog(appoint, null, "AppointWaybillView")!!
        // After booking 30, plan 502 has 30.0 left, and a waybill links task 502 to driver 501.
        assertEquals(30.0, Json.dbl(store.byId("taskPlans", 502), "tasksurplusnum", 0.0), 0.001)
        assertNotNull(store.first("waybills") { Json.num(it, "taskid", 0) == 502L && Json.num(it, "driverid", 0) == 501L })
        tips.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the tips returns to MainActivity and finishes the appoint screen.
        assertEquals(MainActivity::class.java, Host.next(appoint)!!.javaClass)
        assertTrue(appoint.isFinishing)
    }
}
