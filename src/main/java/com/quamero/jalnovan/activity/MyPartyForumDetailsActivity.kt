/*
 * Shows one forum post with its images and paged replies, loading more replies when the user
 * scrolls to the bottom. onCreate sets the layout and calls init, which runs initMenu, initView,
 * initEvent and initData in that order. Requests go through the view model, and results come back
 * on its LiveData. The detail result fills the views and replaces the reply list, and each
 * load-more result is appended to that same list. The token, post id, page counter and reply list
 * all live in the view model, which the observers, loadMore and setData all share.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CommentForumAdapter
import com.quamero.jalnovan.adapter.ForumDetailsImgAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.PartyForumDetailEntity
import com.quamero.jalnovan.logic.model.RepliesEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyForumDetailViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import org.jetbrains.anko.startActivity

class MyPartyForumDetailsActivity : BaseActivity() {

    private val TAG = MyPartyForumDetailsActivity::class.java.simpleName

    /**
     * Created on first use; initData shows it, and only the detail observer dismisses it, on
     * success and on failure alike.
     */
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }

    private val partyForumDetailViewModel: PartyForumDetailViewModel by lazy {
        ViewModelProviders.of(this).get(PartyForumDetailViewModel::class.java)
    }

    //评论适配器
    private lateinit var commentAdapter: CommentForumAdapter

    /**
     * With a null or empty token this shows a toast and returns before the loading view appears,
     * so no request is sent and nothing is shown. Otherwise it sends a "bearer <token>" header
     * along with id, page and size as strings.
     */
    private fun initData() {
        if (partyForumDetailViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val head = mapOf("Authorization" to ("bearer ${partyForumDetailViewModel.token}"))
        val param = mapOf(
            "id" to partyForumDetailViewModel.id,
            "page" to partyForumDetailViewModel.pageCurrent.toString(),
            "size" to partyForumDetailViewModel.pageSize.toString()
        )
        loadingView.show()
        partyForumDetailViewModel.detailsMainInfo(RequestEntity(head, param))
    }

    // On the first scroll, installs the listener that loads more replies at the bottom
    private inner class MOnScrollChangeListener :
        androidx.core.widget.NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: androidx.core.widget.NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            // The replacement listener takes over from this one, so this body runs once, and that
            // first scroll event is never tested for reaching the bottom.
            findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object : androidx.core.widget.NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(
                    v: androidx.core.widget.NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    val vg = v.getChildAt(0)
                    val height = vg.measuredHeight
                    // The child's height minus the viewport's height is the largest possible
                    // scrollY. For example, with a 2400 px child in a 1600 px view, loadMore fires
                    // only when scrollY is exactly 800.
                    if (scrollY == (height - v.measuredHeight)) {
                        loadMore()
                    }
                }
            })

        }
    }

    private fun initEvent() {
        findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener (MOnScrollChangeListener())

        partyForumDetailViewModel.detailsMainInfoLiveData.observe(
            this,
            Observer { result ->
                LogUtil.d(TAG, "$result")
                // A failed Result yields null here and goes to the else branch, which toasts the
                // exception message if there is one.
                val response = result.getOrNull()
                if (response != null) {
                    setData(response)
                } else {
                    val exception = result.exceptionOrNull()
                    exception?.message?.let { showToast(it) }
                }
                // Runs after either branch, so the loading view closes whether the request
                // succeeds or fails.
                loadingView.dismiss()
            })

        partyForumDetailViewModel.repliesLoadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "$result")
            val response = result.getOrNull()
            if (response != null) {
                val list = response.data.data
                // A null or empty page leaves the list and adapter unchanged.
                if (list.isNullOrEmpty()) {
                    showToast("没有更多数据")
                } else {
                    // Appends to the view-model list that setData installed, then hands that same
                    // list back to the adapter to refresh the rows.
                    partyForumDetailViewModel.mList.addAll(list)
                    commentAdapter.setData(partyForumDetailViewModel.mList)
                }
            } else {
                // Undoes the increment from loadMore, so the next bottom scroll asks for the same
                // page again. For example, if page 2 fails, the counter returns to 1 and the retry
                // sends 2.
                partyForumDetailViewModel.pageCurrent -= 1
                val exception = result.exceptionOrNull()
                exception?.message?.let { showToast(it) }
            }
        })
    }

    private fun initMenu() {

        titleMenu("帖子详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {

            }

            // Closes the screen with the left-in, right-out animation, the reverse of the one
            // startAction uses.
            override fun onBackClick() {
                finish()
                //左进右出
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

        })
    }

    private fun initView() {
        // A missing extra becomes an empty id, and initData still sends it.
        partyForumDetailViewModel.id = intent.getStringExtra("id") ?: ""
        // The adapter starts on the view model's current list. setData later swaps in a new list
        // and passes it through commentAdapter.setData.
        commentAdapter = CommentForumAdapter(partyForumDetailViewModel.mList)
        findViewById<RecyclerView>(R.id.commentRecyclerView).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = commentAdapter
        }
    }

    //加载更多
    private fun loadMore() {
        // The page is advanced before the request is sent, so the number sent is the page after
        // the last one shown. It is rolled back when the request fails, but not when the result is
        // empty.
        partyForumDetailViewModel.pageCurrent += 1
        // Unlike initData, this path does not check whether the token is empty before building the
        // header.
        val head = mapOf("Authorization" to ("bearer ${partyForumDetailViewModel.token}"))
        // Like the first request, this map carries id, page and size.
        val param = mapOf(
            "id" to partyForumDetailViewModel.id,
            "page" to partyForumDetailViewModel.pageCurrent.toString(),
            "size" to partyForumDetailViewModel.pageSize.toString()
        )
        partyForumDetailViewModel.repliesLoadMore(RequestEntity(head, param))
    }

    /**
     * Fills the header views from body.entity and keeps the entity, reply count and like count in
     * the view model. The reply list comes from body.list rather than from the entity.
     */
    private fun setData(body: PartyForumDetailEntity) {
        val e = body.entity
        partyForumDetailViewModel.entity = e
        findViewById<TextView>(R.id.tv_party_title).text = e.title
        findViewById<TextView>(R.id.tv_time).text = "发布于 ${e.createDateTime}"
        findViewById<TextView>(R.id.tv_contennt).text = e.content

        val replies = e.replies
        partyForumDetailViewModel.replies = replies
        findViewById<TextView>(R.id.tv_repits).text = "$replies"
        val likes = e.likes
        partyForumDetailViewModel.likes = likes
        findViewById<TextView>(R.id.tv_likes).text = "$likes"
        findViewById<TextView>(R.id.tv_views).text = "${e.views}"

        // The image list is built only when imageList is non-null and non-empty. Each entry passes
        // through PhotoUtils.getPicPreviewUrl, and a tap on any image opens the viewer for that
        // image.
        e.imageList?.let { imgs ->
            if (imgs.isNotEmpty()) {
                val imgList = mutableListOf<String>()
                imgs.forEach {
                    imgList.add(PhotoUtils.getPicPreviewUrl(it))
                }
                val imgAdapter = ForumDetailsImgAdapter(this, imgList)
                findViewById<RecyclerView>(R.id.imgRecyclerView).let { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(this)
                    recyclerView.adapter = imgAdapter
                }
                imgAdapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener{
                    override fun onImgClick(img: ImageView, path: String) {
                        showExampleImg(img, path)
                    }
                })
            }
        }

        // Replaces the shared list with the first page, so later load-more results extend this
        // list rather than the one the adapter was built with.
        partyForumDetailViewModel.mList = body.list as ArrayList<RepliesEntity>
        commentAdapter.setData(partyForumDetailViewModel.mList)
    }

    /**
     * Opens a full-screen viewer for the single tapped image, which is destroyed when it closes.
     * Long presses are received but do nothing.
     */
    private fun showExampleImg(img: ImageView, path: String) {
        XPopup.Builder(this).isDestroyOnDismiss(true)    // 对于只使用一次的弹窗，推荐设置这个
            .asImageViewer(
                img,
                path,
                true,
                Color.parseColor("#f1f1f1"),
                -1,
                0,
                false,
                Color.BLACK,
                SmartGlideImageLoader(), object : OnImageViewerLongPressListener {
                    override fun onLongPressed(popupView: BasePopupView?, position: Int) {

                    }
                }
            )
            .show()
    }

    /**
     * Supplies the title layout that titleMenu in initMenu configures.
     */
    override fun getTitleMenu(): TitleMenuLayout? =
        findViewById<TitleMenuLayout>(R.id.titleLayout)

    /**
     * initView must run before initEvent and initData, because it sets the post id and the reply
     * adapter that the request and the observers use.
     */
    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_party_forum_details)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: String) {
            activity.startActivity<MyPartyForumDetailsActivity>("id" to id)
            //右进左出
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
