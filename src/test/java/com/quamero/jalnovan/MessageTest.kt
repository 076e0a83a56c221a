/*
 * Robolectric tests that drive the app's message, notice, popup and push-routing screens through
 * real clicks against the store held by Host.server. Each test logs in with Host.login and reaches
 * screens by clicking tabs, grid items and rows. It then waits with Host.waitUntil until toasts,
 * started activities or store records match. The helpers lay the window out very tall so
 * RecyclerView binds its rows, read each row's texts, and find dialog fragments by tag once their
 * views exist. Tests that add or edit store records undo the change in a finally block, because
 * later tests read the same store.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.quamero.jalnovan.activity.CertificationDriverActivity
import com.quamero.jalnovan.activity.MyMsgActivity
import com.quamero.jalnovan.activity.NotifyListActivity
import com.quamero.jalnovan.activity.PartyMsgCenterActivity
import com.quamero.jalnovan.activity.SingleWebActivity
import com.quamero.jalnovan.activity.SplashActivity
import com.quamero.jalnovan.activity.TopTipsActivity
import com.quamero.jalnovan.entity.NotifiEntity
import com.quamero.jalnovan.fragment.MsgFragment
import com.quamero.jalnovan.fragment.MyInfoFragment
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.quamero.jalnovan.service.NotificationBroadcastReceiver
import com.quamero.jalnovan.utils.NewMessageNotification
import com.quamero.jalnovan.view.AppPushMsgDialog
import com.quamero.jalnovan.view.QuestionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import server.Json

/** Messages, home notices and popups, announcements, the home summary and push routing. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    /**
     * A getter rather than a stored value, so each use reads the store from Host.server at that
     * moment.
     */
    private val store get() = Host.server.store()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Measures and lays out at exactly 720 x 40,000 px so that a RecyclerView inside binds a view
     * holder for every row, not just the ones a phone-sized screen would show.
     */
    private fun lay(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40_000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 40_000)
    }

    /**
     * Returns the bound item views of the RecyclerView [list] inside [root], in adapter order; the
     * activity's whole decor view is laid out first so the rows exist.
     */
    private fun rows(activity: Activity, root: View, list: Int = R.id.recyclerView): List<View> {
        lay(activity.window.decorView)
        val rv = root.findViewById<RecyclerView>(list)
        // mapNotNull drops any position with no bound holder, so the result can be shorter than
        // itemCount; a RecyclerView with no adapter gives an empty list.
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * One string per row: that row's texts from Host.texts joined with "|", so a single contains
     * check can match any field of the row.
     */
    private fun texts(activity: Activity, root: View) = rows(activity, root).map { Host.texts(it).joinToString("|") }

    /**
     * Looks the tag up in the fragment's child manager when [fragment] is given, otherwise in the
     * activity's manager; returns null if nothing qualifies within [timeoutMs].
     */
    private fun dialog(activity: FragmentActivity, fragment: Fragment?, tag: String, timeoutMs: Long = 5_000): DialogFragment? {
        var found: DialogFragment? = null
        Host.waitUntil(timeoutMs) {
            val f = (fragment?.childFragmentManager ?: activity.supportFragmentManager).findFragmentByTag(tag)
            // A fragment only counts once it is added and has created its view, so callers can use
            // requireView on the result straight away.
            found = (f as? DialogFragment)?.takeIf { it.view != null && it.isAdded }
            found != null
        }
        return found
    }

    /**
     * Null when the store holds no "messages" record with this id, which is how a deletion is
     * checked.
     */
    private fun message(id: Int): JsonObject? = store.byId("messages", id)

    /** Clicks the grid item [pos] of the 我的 tab's first or second grid. */
    private fun myGrid(main: MainActivity, grid: Int, pos: Int): Activity {
        // Child 3 of the tab strip is the fourth tab; the fragment it shows is looked up as
        // MyInfoFragment.
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(3)).performClick()
        lateinit var item: View
        assertTrue(Host.waitUntil {
            lay(main.window.decorView)
            main.supportFragmentManager.fragments.filterIsInstance<MyInfoFragment>().first().requireView()
                .findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(pos)?.itemView?.also { item = it } != null
        })
        // Cleared so that Host.next returns the activity started by this click and not an earlier
        // one.
        shadowOf(app).clearNextStartedActivities()
        item.performClick()
        return Host.next(main)!!
    }

    /**
     * The message pages differ only by their "type" argument; the tests use 0 for the unread page
     * and 2 for the ignored page. first throws if no page has that type.
     */
    private fun msgPage(msg: MyMsgActivity, type: Int): MsgFragment =
        msg.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().first { it.requireArguments().getInt("type") == type }

    /**
     * Ticks the checkbox of the first row whose texts contain [text]; throws
     * NoSuchElementException when no row matches.
     */
    private fun check(activity: Activity, page: MsgFragment, text: String) {
        rows(activity, page.requireView()).first { Host.texts(it).any { t -> t.contains(text) } }
            .findViewById<CheckBox>(R.id.cbox).isChecked = true
    }

    @Test
    fun myMessagesReadIgnoreAndDelete() {
        val main = Host.login("13800000502", "123456") as MainActivity
        val msg = myGrid(main, R.id.recyclerView1, 3) as MyMsgActivity
        val unread = msgPage(msg, 0)
        // Waiting for a known unread message shows the list has loaded before the next assertion
        // checks that another notice is absent.
        assertTrue(Host.waitUntil { texts(msg, unread.requireView()).any { it.contains("WB00001031") } })
        assertTrue(texts(msg, unread.requireView()).none { it.contains("周日凌晨维护") })

        // Batch mode: tick a message and mark it read; nothing ticked asks for a choice.
        msg.findViewById<View>(R.id.img_right_menu).performClick()
        assertTrue(Host.waitUntil { unread.requireView().findViewById<View>(R.id.layout_operation).visibility == View.VISIBLE })
        unread.requireView().findViewById<View>(R.id.layout_yd).performClick()
        // Pressing 已读 with nothing ticked only shows a toast.
        assertEquals("请选择消息", ShadowToast.getTextOfLatestToast())
        check(msg, unread, "WB00001031")
        unread.requireView().findViewById<View>(R.id.layout_yd).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "操作成功" })
        // Marking read sets readstatus to 1 on record 601, the message whose row shows WB00001031;
        // the default -1 makes a missing field fail the check.
        assertEquals(1L, Json.num(message(601), "readstatus", -1))
        // The read message leaves the unread list while WB00000990 stays, which shows the list was
        // reloaded and not cleared.
        assertTrue(Host.waitUntil { texts(msg, unread.requireView()).let { l -> l.any { it.contains("WB00000990") } && l.none { it.contains("WB00001031") } } })

        check(msg, unread, "WB00000990")
        unread.requireView().findViewById<View>(R.id.layout_hv).performClick()
        // Ignoring sets readstatus to 2 on record 603.
        assertTrue(Host.waitUntil { Json.num(message(603), "readstatus", -1) == 2L })

        // The 忽略 page, refreshed, holds it; there only 删除 is offered.
        ((msg.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        val ignored = msgPage(msg, 2)
        // The ignored page is refreshed by hand so it reloads after the ignore above.
        ignored.requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertTrue(Host.waitUntil { texts(msg, ignored.requireView()).any { it.contains("WB00000990") } })
        msg.findViewById<View>(R.id.img_right_menu).performClick()
        msg.findViewById<View>(R.id.img_right_menu).performClick()
        assertTrue(Host.waitUntil { ignored.requireView().findViewById<View>(R.id.layout_operation).visibility == View.VISIBLE })
        // On the ignored page the ignore button is hidden.
        assertEquals(View.GONE, ignored.requireView().findViewById<View>(R.id.layout_hv).visibility)
        check(msg, ignored, "安全驾驶月")
        ignored.requireView().findViewById<View>(R.id.layout_sc).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" })
        // Record 605, whose row was ticked, is gone from the store after the delete.
        assertNull(message(605))
    }

    @Test
    fun agreeToAnExtraFeeFromAMessage() {
        val main = Host.login("13800000502", "123456") as MainActivity
        val msg = myGrid(main, R.id.recyclerView1, 3) as MyMsgActivity
        val unread = msgPage(msg, 0)
        assertTrue(Host.waitUntil { texts(msg, unread.requireView()).any { it.contains("装卸费") } })
        val row = rows(msg, unread.requireView()).first { Host.texts(it).any { t -> t.contains("装卸费") } }
        // Only a fee message row shows this action button.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_action).visibility)
        row.findViewById<View>(R.id.tv_action).performClick()
        dialog(msg, unread, "AgreeView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "处理成功" })
        // Agreeing sets isAgree to 1 on the fee record 651; the default 0 makes a missing field
        // fail the check.
        assertEquals(1L, Json.num(store.byId("uwaybillOthers", 651), "isAgree", 0))

        // Agreeing again: the server's refusal is shown.
        assertTrue(Host.waitUntil { texts(msg, unread.requireView()).any { it.contains("装卸费") } })
        // The row is looked up again because the list reloads after the first agreement.
        rows(msg, unread.requireView()).first { Host.texts(it).any { t -> t.contains("装卸费") } }
            .findViewById<View>(R.id.tv_action).performClick()
        dialog(msg, unread, "AgreeView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The second agreement reaches the server, and its refusal message is shown as the toast.
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "该费用已同意" })
    }

    @Test
    fun homePushNoticeShowsBannerAndDialogAndOpensItsScreen() {
        // Fetched before the try so the finally block can put back the fields this test changes.
        val push = store.byId("appPushes", 701)
        try {
            val first = Host.login("13800000502", "123456") as MainActivity
            // A rotation: the dialog comes back without its listener, and its select button still closes it.
            dialog(first, null, "AppPushView")!!
            // Reads the private "controller" field of the ShadowActivity to recreate this same
            // activity, the way a rotation does.
            val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(first)) as ActivityController<*>
            controller.recreate()
            val main = controller.get() as MainActivity
            val restored = main.supportFragmentManager.fragments.filterIsInstance<AppPushMsgDialog>().first()
            restored.requireView().findViewById<View>(R.id.tv_select).performClick()
            // The restored dialog must remove itself within 2 s even though its listener was not
            // set again.
            assertTrue(Host.waitUntil(2_000) { !restored.isAdded })
            assertTrue(Host.waitUntil { main.findViewById<TextView>(R.id.tv_tips).text.contains("近期高温") })
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_tips).visibility)
            // The assertion expects a dialog with tag AppPushView to be showing again on the
            // recreated activity.
            val pushDialog = dialog(main, null, "AppPushView")!!
            assertEquals("高温提示", pushDialog.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
            pushDialog.requireView().findViewById<View>(R.id.tv_cancel).performClick()

            // The banner opens the notice's text.
            main.findViewById<View>(R.id.layout_tips).performClick()
            val tips = Host.next(main) as TopTipsActivity
            assertEquals("近期高温，请注意车辆轮胎与防暑。", tips.findViewById<TextView>(R.id.tv_msg).text.toString())

            // A notice naming a screen opens it by its class name.
            push.addProperty("pushType", 2)
            push.addProperty("targetActivity", "NotifyListActivity")
            main.findViewById<View>(R.id.layout_tips).performClick()
            assertEquals(NotifyListActivity::class.java, Host.next(main)!!.javaClass)

            // The dialog was marked read: a new home screen shows only the banner.
            val again = Host.launch(MainActivity::class.java)
            assertTrue(Host.waitUntil { again.findViewById<TextView>(R.id.tv_tips).text.contains("近期高温") })
            // Only 1 s is allowed, since the test expects no dialog at all.
            assertNull(dialog(again, null, "AppPushView", 1_000))
        } finally {
            // Restores the type and target this test set, so the shared record 701 is back to a
            // plain text notice for other tests.
            push.addProperty("pushType", 1)
            push.add("targetActivity", null)
        }
    }

    @Test
    fun operationsActivityPopupOpensItsTargetOncePerInterval() {
        // An activity record that is live now, with an empty image path, a target screen by class
        // name and a 24-hour repeat interval.
        val action = JsonObject().apply {
            addProperty("id", 9501); addProperty("activityTitle", "夏季安全行车"); addProperty("activityImgPath", "")
            addProperty("activityType", 1); addProperty("activityTarget", "NotifyListActivity"); addProperty("activityState", 1)
            addProperty("userId", 0); addProperty("createDateTime", server.Store.now()); addProperty("activityIntervalHour", 24)
        }
        store.insert("activities", action)
        try {
            val main = Host.login("13800000502", "123456") as MainActivity
            val popup = dialog(main, null, "AppActionView")!!
            popup.requireView().findViewById<View>(R.id.img_src).performClick()
            assertEquals(NotifyListActivity::class.java, Host.next(main)!!.javaClass)

            // Within its interval the same activity does not pop up again.
            val again = Host.launch(MainActivity::class.java)
            // Non-empty banner text shows the home data has loaded before the check that no popup
            // appears within 1 s.
            assertTrue(Host.waitUntil { again.findViewById<TextView>(R.id.tv_tips).text.isNotEmpty() })
            assertNull(dialog(again, null, "AppActionView", 1_000))
        } finally {
            // Removes the inserted activity 9501 even when an assertion failed.
            store.removeIf("activities") { Json.num(it, "id", 0) == 9501L }
        }
    }

    @Test
    fun announcementsOpenTheirText() {
        val main = Host.login("13800000502", "123456") as MainActivity
        val list = myGrid(main, R.id.recyclerView2, 4) as NotifyListActivity
        assertTrue(Host.waitUntil { texts(list, list.window.decorView).any { it.contains("本月运费将于25日统一结算") } })
        rows(list, list.window.decorView).first { Host.texts(it).any { t -> t.contains("本月运费") } }.performClick()
        val tips = Host.next(list) as TopTipsActivity
        assertEquals("本月运费将于25日统一结算。", tips.findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun homeSummaryAsksUncertifiedDriverToCertifyAndQuizzesCertifiedOne() {
        val uncertified = Host.login("13800000503", "123456") as MainActivity
        val prompt = dialog(uncertified, null, "RZTips")!!
        // The uncertified account is shown the certification prompt instead of the quiz.
        assertEquals("用户未认证，请认证！", prompt.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        prompt.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(CertificationDriverActivity::class.java.name, Host.nextIntent(uncertified)!!.component!!.className)

        // The certified driver gets the safety question; a wrong answer gets the code's message.
        val main = Host.login("13800000502", "123456") as MainActivity
        val quiz = dialog(main, null, "QuesView")!!
        lateinit var question: String
        // The dialog is laid out again on each poll until its question text is filled in.
        assertTrue(Host.waitUntil {
            lay(quiz.requireView())
            quiz.requireView().findViewById<TextView>(R.id.tv_question)?.text?.toString()?.also { question = it }?.isNotEmpty() == true
        })
        // The shown question ends with one of QUESTIONS; right is true when its answer is "Y".
        // first throws if no question matches.
        val right = QuestionDialog.QUESTIONS.first { question.endsWith(it.question!!) }.answer == "Y"
        // Ticks the opposite of the correct answer so the wrong-answer path runs: for answer "Y"
        // the false box is ticked, otherwise the true box.
        quiz.requireView().findViewById<CheckBox>(if (right) R.id.checkBox1_false else R.id.checkBox1_true).isChecked = true
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "回答错误！" })
        // A wrong answer closes the dialog.
        assertFalse(quiz.isAdded)
    }

    @Test
    fun pushNotificationTapsRouteByMessageAndAppState() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posts a notification through NewMessageNotification, checks the posted one carries the
        // message text, and returns the intent its tap sends.
        fun post(msgType: Int, url: String?, otherId: Long? = null): PendingIntent {
            NewMessageNotification.notify(app, NotifiEntity().apply {
                title = "新消息"; msg = "类型$msgType"; this.msgType = msgType; this.url = url; waybillOtherId = otherId
            })
            val posted = shadowOf(nm).allNotifications.last()
            assertEquals("类型$msgType", shadowOf(posted).contentText.toString())
            return posted.contentIntent
        }
        // A tap sends the notification's one-shot broadcast to NotificationBroadcastReceiver.
        fun tap(tap: PendingIntent): List<Intent> {
            // The tap must target NotificationBroadcastReceiver; routing happens there and not in
            // the notification itself.
            assertEquals(NotificationBroadcastReceiver::class.java.name, shadowOf(tap).savedIntent.component!!.className)
            tap.send()
            // The condition is never true, so this call acts only as a pause that gives the
            // broadcast time to start activities.
            Host.waitUntil(500) { false }
            // Drains every activity started since the last drain, in order, until
            // nextStartedActivity returns null.
            return generateSequence { shadowOf(app).nextStartedActivity }.toList()
        }
        fun names(started: List<Intent>) = started.map { it.component!!.className }
        // Starts from an empty queue so the first tap's list holds only its own starts.
        shadowOf(app).clearNextStartedActivities()

        // In the foreground: the message list, the party messages, or the web page of the url.
        assertEquals(listOf(MyMsgActivity::class.java.name), names(tap(post(1, null))))
        assertEquals(listOf(PartyMsgCenterActivity::class.java.name), names(tap(post(4, null))))
        val web = tap(post(2, "http://127.0.0.1/notice.html")).single()
        assertEquals(SingleWebActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("url"))
        // A message about an extra fee opens the message list as well.
        assertEquals(listOf(MyMsgActivity::class.java.name, MyMsgActivity::class.java.name), names(tap(post(3, null, 651))))
        // With an earlier message still showing, a tap on the newer one routes by the newer message.
        post(1, null)
        assertEquals(listOf(PartyMsgCenterActivity::class.java.name), names(tap(post(4, null))))

        // In the background: the splash screen with the message's extras.
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Reports the app's own process as cached, so the receiver treats the app as in the
        // background.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName; importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        val splash = tap(post(4, null)).single()
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // The splash intent carries the message type, here 4, for the splash to route by later.
        assertEquals(4, splash.getIntExtra("msgType", 0))
    }

    @Test
    fun splashFromANotificationRoutesByMessageType() {
        // A saved token is set for every splash launch below; with no extras the splash goes to
        // MainActivity.
        AppDataDao.token = "saved-token"
        fun route(extras: Intent.() -> Unit): String {
            val intent = Intent(app, SplashActivity::class.java).apply(extras)
            val controller = Robolectric.buildActivity(SplashActivity::class.java, intent)
            // Marked as not the task root before setup runs, as when the splash is opened from a
            // notification over other screens.
            shadowOf(controller.get()).setIsTaskRoot(false)
            val splash = controller.setup().get()
            // The class name of the first activity the splash starts, waiting up to 5 s for it.
            return Host.nextIntent(splash, 5_000)!!.component!!.className
        }
        assertEquals(PartyMsgCenterActivity::class.java.name, route { putExtra("msgType", 4) })
        assertEquals(SingleWebActivity::class.java.name, route { putExtra("msgType", 2); putExtra("url", "http://127.0.0.1/a.html") })
        // Type 3 with a fee id routes to the message list, the same screen a foreground tap opens.
        assertEquals(MyMsgActivity::class.java.name, route { putExtra("msgType", 3); putExtra("waybillOtherId", 651L) })
        assertEquals(MainActivity::class.java.name, route { })
    }
}
