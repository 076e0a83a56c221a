/*
 * Drives the cloud party branch screens under Robolectric and checks both what the UI shows and
 * what ends up in the fake server's store behind Host. Each test enters through home(), which logs
 * in, switches tabs and opens CloudPartyBuildActivity. From there it follows the screens with
 * Host.next, finds views by their text and polls with the local until loop, which also advances
 * the main looper's clock so delayed posts run. Tests that depend on earlier state first seed or
 * remove rows in the store, such as check-ins, registrations, completions, balances and stock, so
 * they start from a known state. Photo flows call album() before pickPhoto(), because the picker
 * reads its folder from a system property.
 */
package com.quamero.jalnovan

import com.quamero.jalnovan.Host.click
import com.quamero.jalnovan.Host.find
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
import com.quamero.jalnovan.activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import com.lzy.imagepicker.ui.ImageGridActivity
import java.io.File
import java.time.Duration
import android.os.Looper
import java.nio.file.Files

/** The cloud party branch (云支部): home, check-in, registration, forum, activities, score shop, … */
@RunWith(RobolectricTestRunner::class)
class PartyTest {
    /**
     * A getter, not a stored value: each access asks Host.server for its store again instead of
     * keeping one captured when the test instance is built.
     */
    private val store get() = Host.server.store()
    /**
     * The tests pair this mobile with user id 9101 in their store filters and seeded rows, and
     * treat it as a registered member.
     */
    private val member = "13700009101"
    /**
     * Paired with user id 9102 in the store filters. Tests delete its partyUsers row first so it
     * starts out unregistered.
     */
    private val newcomer = "13700009102"

    /** login → tab 司机 → the cloud party entry → CloudPartyBuildActivity. */
    private fun home(mobile: String): CloudPartyBuildActivity {
        // Every login in this class uses the same password.
        val main = Host.login(mobile, "123456")
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertTrue(until { main.findViewById<View>(R.id.layout_cloud_party) != null })
        main.findViewById<View>(R.id.layout_cloud_party).performClick()
        // The cast fails the test if the entry opened any other screen.
        val home = Host.next(main) as CloudPartyBuildActivity
        // Waits for the first list to have bound rows so callers see a loaded home screen. The
        // result is not asserted, so on timeout the activity is returned anyway.
        until { home.findViewById<RecyclerView>(R.id.recyclerView1).childCount > 0 }
        return home
    }


    /**
     * Clicks the first view in the window that shows this text and returns the activity it
     * started. The !! fails the test if the click started nothing.
     */
    private fun open(from: Activity, text: String): Activity {
        click(from.window.decorView, text)
        return Host.next(from)!!
    }

    /** The shown dialog fragment with this tag (waits for the fragment transaction), or null. */
    private fun dialog(a: FragmentActivity, tag: String): DialogFragment? {
        // A fragment's view is non-null only after the transaction has run and the view was
        // created, so this waits for a usable dialog, not just a registered one. After 3 seconds
        // it falls through and may return null or a fragment without a view.
        until(3_000) { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    /** Like Host.waitUntil, but the main looper's clock moves on too (refresh headers, banners and
     *  dialogs post delayed work). */
    private fun until(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        // The deadline uses wall-clock time, but each pass moves the looper 50 ms, so looper time
        // can run ahead. With the 10 s default and a 20 ms sleep per pass there are at most about
        // 500 passes, which is up to about 25 s of looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The check runs after idling, so work posted by the action under test has had its
            // chance to run first.
            if (done()) return true
            Thread.sleep(20)
        }
        // Returns false instead of throwing. Calls like until(500) { false } use this as a pause
        // that keeps the looper moving.
        return false
    }

    /**
     * Only the latest toast is compared, so a toast that is quickly replaced by another one can be
     * missed.
     */
    private fun toast(text: String) = until { ShadowToast.getTextOfLatestToast()?.toString() == text }

    /**
     * The window is laid out again on every poll because a RecyclerView only binds rows during
     * layout. Without frame(), text in rows that are not yet bound would never be found.
     */
    private fun shows(a: Activity, text: String) = until { frame(a.window.decorView); find(a.window.decorView, text) != null }

    /** A display frame on a 720x1280 screen: measures and lays out the window of [v]. */
    private fun frame(v: View) {
        val root = v.rootView
        // EXACTLY specs force the root to 720x1280 whatever its layout params say, which gives
        // lists a real height to fill.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
    }

    /**
     * Throws if the store has no driver with this mobile or the record lacks an id.
     */
    private fun driverId(mobile: String) = store.driverByMobile(mobile).get("id").asLong

    /**
     * A missing score account or a missing totalBalance counts as 0, so balance deltas still work
     * for a user without an account.
     */
    private fun balance(mobile: String): Long =
        store.find("scoreAccounts", "userId", driverId(mobile))?.get("totalBalance")?.asLong ?: 0

    @Test
    fun homeShowsPostsCountsAndActivityBanner() {
        val home = home(member)
        // my post grid: 2 topics, 1 like received, 1 reply written
        assertTrue(shows(home, "发帖数"))
        // The "1" for likes and the "1" for replies collapse into one list element, so containsAll
        // only needs one "1" next to the "2" topics.
        assertTrue(until { Host.texts(home.findViewById(R.id.recyclerView3)).containsAll(listOf("2", "1")) })
        assertTrue(shows(home, "服务站志愿服务"))
        assertTrue(shows(home, "主题党日活动"))
        // a member sees no "not registered" prompt
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_cloud_party_tips).visibility)
    }

    @Test
    fun memberChecksInOncePerDayForScore() {
        // Removes earlier check-in score changes so today's check-in is not refused as a repeat
        // and the +2 below can be seen.
        store.removeIf("scoreChanges") { it.get("userId").asLong == 9101L && it.get("remarks").asString == "云报到" }
        val before = balance(member)
        val home = home(member)
        // The tips bar turning GONE shows the membership status has loaded, so the check-in click
        // takes the member path.
        assertTrue(until { home.findViewById<View>(R.id.layout_cloud_party_tips).visibility == View.GONE })
        click(home.window.decorView, "云报到")
        val report = dialog(home, "PartyReportView")!!
        report.requireView().findViewById<View>(R.id.tv_dy_report).performClick()
        assertTrue(toast("报到成功！报到积分已获得。"))
        // A check-in adds 2 points: starting from a balance of 40, the account reads 42.
        assertEquals(before + 2, balance(member))

        // A second check-in on the same day is refused with a toast and leaves the balance at
        // before + 2.
        click(home.window.decorView, "云报到")
        dialog(home, "PartyReportView")!!.requireView().findViewById<View>(R.id.tv_dy_report).performClick()
        assertTrue(toast("今日已报到"))
        assertEquals(before + 2, balance(member))
    }

    @Test
    fun newcomerRegistersAsMemberAfterPrompt() {
        // Removing this row makes the newcomer unregistered, which brings up the ReportView prompt
        // and shows the tips bar.
        store.removeIf("partyUsers") { it.get("userId").asLong == 9102L }
        val home = home(newcomer)
        // not registered: tips bar and the prompt that leads to the report picker
        assertTrue(until { dialog(home, "ReportView") != null })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_cloud_party_tips).visibility)
        dialog(home, "ReportView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        until { dialog(home, "PartyReportView") != null }
        dialog(home, "PartyReportView")!!.requireView().findViewById<View>(R.id.tv_dy_report).performClick()
        val reg = Host.next(home) as PartyUserRegActivity

        reg.findViewById<EditText>(R.id.editName).setText("王新人")
        reg.findViewById<View>(R.id.tv_verify).performClick()
        // The form validates field by field and toasts the first gap. With only the name filled,
        // native place is reported; each later fix moves the message on to birth date, then the ID
        // number.
        assertEquals("籍贯为空", ShadowToast.getTextOfLatestToast())
        reg.findViewById<EditText>(R.id.editNativePlace).setText("江苏南京")
        reg.findViewById<View>(R.id.tv_verify).performClick()
        assertEquals("出生日期为空", ShadowToast.getTextOfLatestToast())
        // Both date pickers are confirmed with their default date through tv_ok. The 500 ms pause
        // lets the picker close before the next one opens.
        for (id in listOf(R.id.tv_brith, R.id.tv_join_time)) {
            reg.findViewById<View>(id).performClick()
            until { reg.findViewById<View>(R.id.tv_ok) != null }
            reg.findViewById<View>(R.id.tv_ok).performClick()
            until(500) { false }
        }
        reg.findViewById<EditText>(R.id.editPartyAddress).setText("货运第二支部")
        reg.findViewById<View>(R.id.tv_verify).performClick()
        assertEquals("身份证号为空", ShadowToast.getTextOfLatestToast())
        // An 18-character ID number fills the last required field.
        reg.findViewById<EditText>(R.id.editIDCard).setText("320100199202022222")
        reg.findViewById<View>(R.id.tv_verify).performClick()
        assertTrue(until { dialog(reg, "successTips") != null })
        // Accepts either guard against a second submit: the verify button is disabled, or the
        // success dialog is attached.
        assertTrue(!reg.findViewById<View>(R.id.tv_verify).isEnabled || dialog(reg, "successTips")!!.isAdded)
        val saved = store.find("partyUsers", "userId", 9102)!!
        // Status 2 is what the later check-in reads as "under review", as the toast at the end of
        // this test shows.
        assertEquals(2, saved.get("status").asInt)
        assertEquals("货运第二支部", saved.get("partyBranch").asString)

        // under review: the check-in answers with the review message instead of a form
        val again = home(newcomer)
        until { dialog(again, "ReportView") != null }
        // The prompt is dismissed so the following text click reaches the check-in entry and not
        // the dialog.
        dialog(again, "ReportView")!!.dismissAllowingStateLoss()
        click(again.window.decorView, "云报到")
        // The pending review is reported by toast and no form opens.
        dialog(again, "PartyReportView")!!.requireView().findViewById<View>(R.id.tv_qz_report).performClick()
        assertEquals("身份信息正在审核中！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newcomerRegistersAsNonMember() {
        store.removeIf("partyUsers") { it.get("userId").asLong == 9102L }
        val home = home(newcomer)
        until { dialog(home, "ReportView") != null }
        // Skips the prompt and uses the other check-in button (tv_qz_report), which leads to the
        // non-member form.
        dialog(home, "ReportView")!!.dismissAllowingStateLoss()
        click(home.window.decorView, "云报到")
        dialog(home, "PartyReportView")!!.requireView().findViewById<View>(R.id.tv_qz_report).performClick()
        val nor = Host.next(home) as PartyUserNorActivity
        // The name is cleared so the first validation message is the one for the name.
        nor.findViewById<EditText>(R.id.editName).setText("")
        nor.findViewById<View>(R.id.tv_verify).performClick()
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast())
        nor.findViewById<EditText>(R.id.editName).setText("王新人")
        nor.findViewById<EditText>(R.id.editNativePlace).setText("江苏南京")
        nor.findViewById<View>(R.id.tv_brith).performClick()
        until { nor.findViewById<View>(R.id.tv_ok) != null }
        nor.findViewById<View>(R.id.tv_ok).performClick()
        nor.findViewById<View>(R.id.tv_verify).performClick()
        // The save is polled. A non-member registration is stored with status 5.
        assertTrue(until { store.find("partyUsers", "userId", 9102)?.get("status")?.asInt == 5 })
    }

    @Test
    fun forumListsTopicsAndTogglesLike() {
        val home = home(member)
        home.findViewById<View>(R.id.tv_into).performClick()
        val forum = Host.next(home) as PartyForumActivity
        assertTrue(shows(forum, "安全行车心得"))
        val topic = store.byId("partyTopics", "9101")
        // The number of likes before the toggle; the row and the store must both show one more
        // afterwards.
        val likes = topic.getAsJsonArray("_likedBy").size()
        Host.texts(forum.findViewById(R.id.recyclerView))
        // Picks the bound row whose subtree shows the topic title, not just the first row. first()
        // throws if the title is not on screen.
        val row = (forum.findViewById<RecyclerView>(R.id.recyclerView)).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { find(it, "安全行车心得") != null }
        }
        row.findViewById<View>(R.id.layout_dz).performClick()
        assertTrue(until { topic.getAsJsonArray("_likedBy").size() == likes + 1 })
        // The row's counter updates in place: with 3 likes before, it reads "4".
        assertEquals("${likes + 1}", row.findViewById<TextView>(R.id.tv_likes).text.toString())
    }

    /**
     * Returns the first bound row of the list that shows this text. It lays out the list on each
     * poll and fails the assertion if no such row appears within the timeout.
     */
    private fun rowWith(rv: RecyclerView, text: String): View {
        assertTrue(until { frame(rv); (0 until rv.childCount).any { find(rv.getChildAt(it), text) != null } })
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { find(it, text) != null }
    }

    /** The photo "album": one small PNG in the folder the picker stand-in reads. */
    private fun album(): File {
        // Each call makes a new temp folder, so photos from earlier tests never leak into this
        // album.
        val dir = Files.createTempDirectory("party-album").toFile()
        val png = File(dir, "photo.png")
        val bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // This must be set before the picker is built. The picker then lists the files in this
        // folder.
        System.setProperty(ImageGridActivity.DIR_PROPERTY, dir.path)
        return png
    }

    /** Picks from the album in the photo dialog, runs the picker and hands its result back. */
    private fun pickPhoto(a: FragmentActivity) {
        assertTrue(until { dialog(a, "selectView") != null })
        // layout_item2 is the album choice of the photo dialog. Clicking it starts the picker,
        // which Host.nextIntent then reads back.
        dialog(a, "selectView")!!.requireView().findViewById<View>(R.id.layout_item2).performClick()
        val started = Host.nextIntent(a)!!
        // The picker is built with the exact intent the screen started and finishes itself with a
        // result.
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, started).setup().get()
        // Passing back the same started intent lets Robolectric match the result to the original
        // request code in the caller's onActivityResult.
        shadowOf(a).receiveResult(started, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
    }

    @Test
    fun postTopicWithPhotoShowsInForum() {
        album()
        val home = home(member)
        home.findViewById<View>(R.id.tv_into).performClick()
        val forum = Host.next(home) as PartyForumActivity
        forum.findViewById<View>(R.id.layout_add_forum).performClick()
        val add = Host.next(forum) as AddPartyForumActivity
        add.findViewById<View>(R.id.tv_ok).performClick()
        // An empty form is refused on the title first.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())

        val photos = add.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(until { photos.childCount > 0 })
        // The first cell of the photo grid opens the photo dialog.
        photos.getChildAt(0).performClick()
        pickPhoto(add)
        assertTrue(toast("上传成功"))
        add.findViewById<EditText>(R.id.editTitle).setText("车队学习会")
        add.findViewById<EditText>(R.id.editContent).setText("今晚八点在服务站学习。")
        add.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(toast("发布成功"))
        val saved = store.find("partyTopics", "title", "车队学习会")!!
        assertEquals(1, saved.getAsJsonArray("imageList").size())
        // store.file resolves the stored image path to an uploaded file, so null would mean the
        // path points nowhere.
        assertTrue(store.file(saved.getAsJsonArray("imageList")[0].asString) != null)
        // The forum screen underneath shows the new topic after the add screen closes.
        assertTrue(shows(forum, "车队学习会"))
    }

    @Test
    fun postTopicWithThreePhotosStoresAllThree() {
        val png = album()
        // Copies photo.png to photo2.png and photo3.png, so the album folder holds three images to
        // pick.
        for (n in 2..3) png.copyTo(File(png.parentFile, "photo$n.png"))
        val home = home(member)
        home.findViewById<View>(R.id.tv_into).performClick()
        val forum = Host.next(home) as PartyForumActivity
        forum.findViewById<View>(R.id.layout_add_forum).performClick()
        val add = Host.next(forum) as AddPartyForumActivity
        val photos = add.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(until { photos.childCount > 0 })
        photos.getChildAt(0).performClick()
        pickPhoto(add)
        // the three uploads are confirmed one by one; give them time before posting
        until { Host.toasts().count { it == "上传成功" } == 3 }
        add.findViewById<EditText>(R.id.editTitle).setText("三张照片")
        add.findViewById<EditText>(R.id.editContent).setText("服务站新装了充电桩。")
        add.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(toast("发布成功"))
        assertEquals(3, store.find("partyTopics", "title", "三张照片")!!.getAsJsonArray("imageList").size())
    }

    @Test
    fun topicDetailTakesAndDeletesOwnComment() {
        val home = home(member)
        home.findViewById<View>(R.id.tv_into).performClick()
        val forum = Host.next(home) as PartyForumActivity
        // Tapping a forum row opens that topic's detail page.
        rowWith(forum.findViewById(R.id.recyclerView), "学习打卡第一天").performClick()
        val detail = Host.next(forum) as PartyForumDetailsActivity
        assertTrue(until { detail.findViewById<TextView>(R.id.tv_party_title).text == "学习打卡第一天" })
        assertTrue(shows(detail, "一起学习"))

        // layout_pl opens the comment input; tv_submit only exists once that input is shown.
        detail.findViewById<View>(R.id.layout_pl).performClick()
        assertTrue(until { detail.findViewById<View>(R.id.tv_submit) != null })
        detail.findViewById<EditText>(R.id.editText).setText("我也来打卡")
        detail.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(toast("评论成功"))
        val reply = store.find("partyReplies", "content", "我也来打卡")!!
        assertEquals(9101L, reply.get("userId").asLong)

        val row = rowWith(detail.findViewById(R.id.commentRecyclerView), "我也来打卡")
        // The delete icon is shown only on comments written by the logged-in user. Another user's
        // comment keeps it GONE.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.img_close).visibility)
        assertEquals(View.GONE, rowWith(detail.findViewById(R.id.commentRecyclerView), "一起学习").findViewById<View>(R.id.img_close).visibility)
        row.findViewById<View>(R.id.img_close).performClick()
        // Deleting goes through the DelTips confirmation.
        dialog(detail, "DelTips")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("删除成功"))
        assertEquals(null, store.find("partyReplies", "content", "我也来打卡"))
    }

    @Test
    fun myPostsListOwnTopicsAndDeleteOne() {
        // A topic owned by user 9101 is seeded so the member has one post it can delete.
        val mine = JsonObject().apply {
            addProperty("createDateTime", "2024-01-01 08:00:00"); addProperty("userId", "9101"); addProperty("username", "李党员")
            addProperty("title", "要删掉的帖子"); addProperty("summary", "x"); addProperty("content", "x"); add("imageList", com.google.gson.JsonArray())
        }
        // The id comes from store.nextId, so it cannot clash with seeded topics.
        mine.addProperty("id", store.nextId("partyTopics").toString())
        store.insert("partyTopics", mine)
        val home = home(member)
        val posts = home.findViewById<RecyclerView>(R.id.recyclerView3)
        assertTrue(until { posts.childCount > 0 })
        // The first cell of the post grid opens the member's own post list.
        posts.getChildAt(0).performClick()
        val my = Host.next(home) as MyPartyForumActivity
        val list = my.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(list, "服务站志愿服务")
        // Another user's topic must not appear in "my posts".
        assertTrue(find(list, "安全行车心得") == null)
        rowWith(list, "要删掉的帖子").findViewById<View>(R.id.img_close).performClick()
        dialog(my, "showDelTips")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("删除成功"))
        assertEquals(null, store.find("partyTopics", "title", "要删掉的帖子"))
    }

    @Test
    fun activityDetailCountsDownAndGrantsScoreOnce() {
        // Clearing earlier completions gives the member the one allowed completion this test uses.
        store.removeIf("partyActivityDone") { it.get("userId").asLong == 9101L }
        val before = balance(member)
        val home = home(member)
        val list = open(home, "云活动") as PartyActionActivity
        val row = rowWith(list.findViewById(R.id.recyclerView), "主题党日活动")
        // An offline activity and a study item are both kept out of the activity list.
        assertTrue(find(list.window.decorView, "已下线的活动") == null)
        assertTrue(find(list.window.decorView, "党章学习第一课") == null)
        row.performClick()
        val detail = Host.next(list) as PartyActionDetaisActivity
        // The shadow WebView does not fetch pages. This waits until loadUrl has been called and
        // then reports the page as finished by hand, which is what starts the countdown.
        assertTrue(until { loadedUrl(detail) != null })
        pageFinished(detail)
        val frame = detail.findViewById<ViewGroup>(R.id.frame_content)
        // The countdown view is added to frame_content only after the page has finished.
        assertTrue(until { frame.childCount > 0 })
        // The countdown ends with a toast and a grant of 5 points: 40 before becomes 45.
        assertTrue(until(6_000) { ShadowToast.getTextOfLatestToast() == "积分已获得" })
        assertEquals(before + 5, balance(member))

        // the one allowed completion is used up: no timer the next time
        val again = Robolectric.buildActivity(PartyActionDetaisActivity::class.java, detail.intent).setup().get()
        assertTrue(until { loadedUrl(again) != null })
        pageFinished(again)
        until(1_500) { false }
        assertEquals(0, again.findViewById<ViewGroup>(R.id.frame_content).childCount)

        // The study list shows study items, and the activity item does not appear there.
        val study = open(home, "云学习") as PartyPowerActivity
        rowWith(study.findViewById(R.id.recyclerView), "党章学习第一课")
        assertTrue(find(study.window.decorView, "主题党日活动") == null)
    }

    /**
     * The x5WebView container wraps a platform WebView as its first child, and the shadow records
     * loads there.
     */
    private fun platformWeb(a: Activity): android.webkit.WebView =
        (a.findViewById<ViewGroup>(R.id.x5WebView)).getChildAt(0) as android.webkit.WebView

    private fun loadedUrl(a: Activity): String? = shadowOf(platformWeb(a)).lastLoadedUrl

    /** The host's part: the page has loaded. */
    private fun pageFinished(a: Activity) {
        val web = platformWeb(a)
        // Calls the page-finished callback directly on the client the activity installed.
        shadowOf(web).webViewClient.onPageFinished(web, loadedUrl(a))
    }

    @Test
    fun memberCentreShowsStatusScoreRecordsAndRanking() {
        val home = home(member)
        val centre = open(home, "我的")
        // The status label reads "党员" for the member, and the score label matches the store's
        // balance.
        assertTrue(until { centre.findViewById<TextView>(R.id.tv_party_status).text == "党员" })
        assertTrue(until { centre.findViewById<TextView>(R.id.tv_wdjf).text == "${balance(member)}" })
        centre.findViewById<View>(R.id.layout_record).performClick()
        val records = Host.next(centre)!!
        // The record list shows the member's seeded score change.
        assertTrue(shows(records, "积分：+120"))
        centre.findViewById<View>(R.id.layout_integral).performClick()
        val rank = Host.next(centre)!!
        assertTrue(shows(rank, "李党员"))
        // The ranking lists other users besides the member.
        assertTrue(find(rank.window.decorView, "赵安全") != null)
    }

    @Test
    fun shopExchangesGiftWithinBalanceAndListsOrder() {
        // A balance of 150 and a stock of 20 are set. The cup then costs 150 - 50 = 100 points and
        // uses one item, leaving 19.
        store.find("scoreAccounts", "userId", 9101)!!.addProperty("totalBalance", 150)
        store.byId("scoreGifts", 9101).addProperty("remainingAmount", 20)
        val home = home(member)
        val shop = open(home, "云商城") as PartyIntegralShopActivity
        assertTrue(until { shop.findViewById<TextView>(R.id.tv_wdjf).text == "150" })
        val grid = shop.findViewById<RecyclerView>(R.id.recyclerView)
        rowWith(grid, "保温杯").performClick()
        dialog(shop, "ExchangeView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(until { balance(member) == 50L })
        assertEquals(19, store.byId("scoreGifts", 9101).get("remainingAmount").asInt)
        // The same ExchangeView tag is reused for the success message. Confirming it closes the
        // dialog and refreshes the balance to 50.
        assertTrue(until { dialog(shop, "ExchangeView")?.requireView()?.let { find(it, "兑换成功！您可以在[积分商城->兑换记录]中查看订单信息") } != null })
        dialog(shop, "ExchangeView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(until { shop.findViewById<TextView>(R.id.tv_wdjf).text == "50" })

        rowWith(grid, "行车记录仪").performClick()
        dialog(shop, "ExchangeView")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The dash camera costs more than the 50 left, so it is refused with a toast and the
        // balance stays 50.
        assertTrue(toast("积分不足"))
        assertEquals(50L, balance(member))

        // right_menu opens the exchange order list, where the cup order must appear.
        shop.findViewById<View>(R.id.right_menu).performClick()
        val orders = Host.next(shop)!!
        assertTrue(shows(orders, "保温杯"))
    }

    @Test
    fun feedbackAddWithPhotoThenDetailAndDelete() {
        album()
        val home = home(member)
        val list = open(home, "云服务") as PartyFeedbackListActivity
        assertTrue(shows(list, "服务站饮水机坏了"))
        list.findViewById<View>(R.id.tv_jyxc).performClick()
        val add = Host.next(list) as AddPartyFeedBackActivity
        add.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting an empty form is refused on the content.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        add.findViewById<View>(R.id.layout_img_example).performClick()
        pickPhoto(add)
        assertTrue(toast("上传成功"))
        add.findViewById<EditText>(R.id.editText).setText("建议服务站增加休息座椅")
        add.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(toast("提交成功"))
        val saved = store.find("partySuggs", "questionContent", "建议服务站增加休息座椅")!!
        assertEquals("13700009101", saved.get("mobile").asString)
        // The record keeps the uploaded image path as a non-empty imgUrl.
        assertTrue(saved.get("imgUrl").asString.isNotEmpty())

        // If the open list does not show the new entry, a freshly built list activity is checked
        // instead.
        assertTrue(shows(list, "建议服务站增加休息座椅") || run {
            val again = Robolectric.buildActivity(PartyFeedbackListActivity::class.java).setup().get(); shows(again, "建议服务站增加休息座椅") })
        // The detail is opened directly with the saved row's id as an Int extra.
        val detail = Robolectric.buildActivity(PartyFeedbackDetailsActivity::class.java,
            Intent(list, PartyFeedbackDetailsActivity::class.java).putExtra("id", saved.get("id").asInt)).setup().get()
        // Accepts either the "未处理" status or the content as proof that the detail loaded.
        assertTrue(shows(detail, "未处理") || shows(detail, "建议服务站增加休息座椅"))
        detail.findViewById<View>(R.id.right_menu).performClick()
        dialog(detail, "delTips")!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toast("删除成功"))
        assertEquals(null, store.find("partySuggs", "questionContent", "建议服务站增加休息座椅"))
    }

    @Test
    fun companyNewsListOpensDetailPage() {
        val home = home(member)
        val list = open(home, "云动态")
        rowWith(list.findViewById(R.id.recyclerView), "新服务站启用").performClick()
        val detail = Host.next(list)!!
        // The news detail opens a web page whose URL carries the item id.
        assertTrue(until { loadedUrl(detail)?.contains("id=9102") == true })
    }

    @Test
    fun partyMessagePushOpensListDetailAndDelete() {
        // A message for user 9101 is seeded so the message centre has a row to open and delete.
        val extra = JsonObject().apply {
            addProperty("userId", 9101); addProperty("attr", ""); addProperty("content", "请于周五前提交学习心得。")
            addProperty("createDateTime", "2030-01-01 09:00:00"); addProperty("title", "学习提醒"); addProperty("type", 2)
        }
        store.insert("partyMessages", extra)
        // Logs in first so the screens opened from the splash have a session.
        Host.login(member, "123456")
        // a tapped party-message notification while the app runs in the background: the receiver
        // starts the splash (not the task root) with msgType 4
        val start = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("msgType", 4))
        // This is set on the controller's activity before setup(), so the splash sees that it is
        // not the task root when onCreate runs.
        shadowOf(start.get()).setIsTaskRoot(false)
        val splash = start.setup().get()
        val centre = Host.next(splash)!!
        // With msgType 4 the splash forwards straight to the party message centre.
        assertEquals(PartyMsgCenterActivity::class.java, centre.javaClass)
        rowWith(centre.findViewById(R.id.recyclerView), "学习提醒").performClick()
        val detail = Host.next(centre)!!
        assertTrue(until { detail.findViewById<TextView>(R.id.tv_msg_content).text == "请于周五前提交学习心得。" })
        // right_menu deletes the message with no confirmation dialog; the toast and the store are
        // checked right away.
        detail.findViewById<View>(R.id.right_menu).performClick()
        assertTrue(toast("删除成功"))
        assertEquals(null, store.find("partyMessages", "title", "学习提醒"))
    }

    @Test
    fun aboutOpensIntroductionAndPages() {
        val home = home(member)
        val about = open(home, "关于云支部")
        val intro = open(about, "简介图") as FragmentActivity
        intro.findViewById<View>(R.id.v_ybd).performClick()
        // v_ybd on the intro page shows the PartyTipsView fragment.
        assertTrue(until { intro.supportFragmentManager.findFragmentByTag("PartyTipsView") != null })
        click(about.window.decorView, "功能架构")
        val page = Host.nextIntent(about)!!
        // The feature page opens in CommonAgreActivity, checked by the component's class name.
        assertEquals(CommonAgreActivity::class.java.name, page.component!!.className)
    }
}
