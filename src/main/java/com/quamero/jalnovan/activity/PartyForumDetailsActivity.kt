/*
 * Shows one forum post with its images, like state and a paged comment list, and lets the user
 * like it, add comments and delete them. onCreate calls init, which runs menu, view, event and
 * data setup in that order. Each request is built as a bearer header plus a parameter map, passed
 * to PartyForumDetailViewModel, and its result returns through a LiveData observer registered in
 * initEvent. The view model holds the shared state the activity reads and writes: post id, token,
 * current page, page size, the loaded post entity and the comment list mList that the adapter
 * displays.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CommentForumAdapter
import com.quamero.jalnovan.adapter.ForumDetailsImgAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.PartyForumDetailEntity
import com.quamero.jalnovan.logic.model.RepliesEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyForumDetailViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomBottomEditView
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import kotlinx.android.synthetic.main.activity_party_forum_details.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

//党建论坛详情
class PartyForumDetailsActivity : BaseActivity(), CustomBottomEditView.onEditComplateListener {

    companion object{
        /**
         * Puts the post id under the "id" extra, which initView reads back into the view model,
         * and plays a right-to-left slide that initMenu's back handler reverses.
         */
        @JvmStatic fun startAction(activity: Activity, id: String) {
            activity.startActivity<PartyForumDetailsActivity>("id" to id)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private val TAG = PartyForumDetailsActivity::class.java.simpleName
    /**
     * Built lazily on first show; the delete, add-reply and details observers dismiss it, while
     * the like, load-more and refresh paths never show it.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Scoped to this activity through ViewModelProviders, so mList, pageCurrent and entity live in
     * the view model rather than in activity fields.
     */
    private val partyForumDetailViewModel by lazy { ViewModelProviders.of(this)[PartyForumDetailViewModel::class.java] }
    /**
     * Both lateinit fields are assigned in initView, which init runs before initEvent, so the
     * observers and click handlers that use them find them set.
     */
    private lateinit var commentAdapter: CommentForumAdapter
    private lateinit var editView: CustomBottomEditView

    //删除回复
    private fun doDel(entity: RepliesEntity) {
        // Only the reply's id goes to the server; the repliesDelLiveData observer handles the
        // result and hides the loading view.
        val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
        val parmas = mapOf("id" to entity.id.toString())
        loadingView.show()
        partyForumDetailViewModel.repliesDel(RequestEntity(header, parmas))
    }

    private fun initData() {
        // Only this request checks the token, and it returns before the loading view is shown, so
        // nothing needs dismissing.
        if (partyForumDetailViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
        // The first details request uses whatever page the view model currently holds, together
        // with its page size.
        val parmas = mapOf(
            "id" to partyForumDetailViewModel.id,
            "page" to partyForumDetailViewModel.pageCurrent.toString(),
            "size" to partyForumDetailViewModel.pageSize.toString()
        )
        loadingView.show()
        partyForumDetailViewModel.detailsMainInfo(RequestEntity(header, parmas))
    }

    private fun initEvent() {
        //点击脚部 评论按钮
        layout_bottom_input.setOnClickListener {
            //先化底
            nestedScrollView.post { nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN) }
            // Both the bottom bar and the comment area scroll to the end and then open the reply
            // popup; post delays the scroll until the view's next message-loop turn, after pending
            // layout.
            showBottomEditView()
        }
        //点击评论布局
        layout_pl.setOnClickListener {
            //先化底
            nestedScrollView.post { nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN) }
            showBottomEditView()
        }
        //滚动监听
        nestedScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
            nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                //v.getChildAt(0).getMeasuredHeight()是内部子View的高度，
                // 滚动距离等于内容高度减去控件高度时说明已滑到底部
                val contentHeight = v.getChildAt(0).measuredHeight
                val screenHeight = v.measuredHeight
                // With content 3000 px tall and a 1800 px viewport, d is 1200, and only a scrollY
                // of exactly 1200 counts as the bottom; every arrival at that offset triggers
                // another page request.
                val d = contentHeight - screenHeight
                val isBottom = scrollY == d
                if (isBottom) {
                    loadMore()
                }
            })
        }
        //点赞
        layout_dz.setOnClickListener {
            // The like state changes locally before the server answers; if the details have not
            // loaded, entity is null, nothing changes on screen, and the request is still sent.
            partyForumDetailViewModel.entity?.let {
                var likes = it.likes
                if (it.ilike) {
                    // Example: likes 5 with ilike true gives 4, and the grey icon and text colour
                    // are applied.
                    val tmpNum = likes - 1
                    if (tmpNum >= 0) {
                        // The label changes only when the new count is not negative, although
                        // likes is stored either way.
                        tv_likes.text = tmpNum.toString()
                    }
                    it.ilike = false
                    it.likes = tmpNum
                    tv_likes.textColor = resources.getColor(R.color.login_bottom_text_clolor)
                    img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
                } else {
                    val tmpNum = likes + 1
                    it.ilike = true
                    it.likes = tmpNum
                    tv_likes.text = tmpNum.toString()
                    tv_likes.textColor = resources.getColor(R.color.red_color)
                    img_dz.setImageResource(R.drawable.icon_red_dianzan)
                }
            }
            // The same topicLike call with only the post id is sent for both like and unlike; its
            // observer only broadcasts on success or shows the error message.
            val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
            val parmas = mapOf(
                "id" to partyForumDetailViewModel.id
            )
            partyForumDetailViewModel.topicLike(RequestEntity(header, parmas))
        }
        //删除回复
        partyForumDetailViewModel.repliesDelLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            // A code of 0 counts as success here, as in the like and add-reply observers.
            if (result != null && result.code == 0) {
                showToast("删除成功")
                // Broadcasts an EventEntity with code 18 on RxBus, then reloads the first page of
                // comments.
                RxBus.getInstance().send(EventEntity(18))
                refreshReplies()
            } else {
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        //点赞
        partyForumDetailViewModel.topicLikeLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            if (result != null && result.code == 0) {
                RxBus.getInstance().send(EventEntity(18))
            } else {
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
        })
        //发表回复
        partyForumDetailViewModel.repliesAddLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            if (result != null && result.code == 0) {
                showToast("评论成功")
                refreshReplies()
                RxBus.getInstance().send(EventEntity(18))
            } else {
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        //帖子详情
        partyForumDetailViewModel.detailsMainInfoLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            // Any non-null result goes straight to setData without checking a response code.
            if (result != null) {
                setData(result)
            } else {
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
            loadingView.dismiss()
        })
        //评论--加载更多
        partyForumDetailViewModel.repliesLoadMoreLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            if (result != null) {
                val list = result.data.data
                // A null or empty page shows the toast, leaves the list unchanged and keeps the
                // advanced page number.
                if (list == null || list.isEmpty()) {
                    showToast("没有更多数据")
                } else {
                    // New comments are appended to the shared mList and the adapter is given that
                    // same list again.
                    partyForumDetailViewModel.mList.addAll(list)
                    commentAdapter.setData(partyForumDetailViewModel.mList)
                }
            } else {
                partyForumDetailViewModel.pageCurrent--
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
        })

        //评论--刷新评论
        partyForumDetailViewModel.repliesRefreshLiveData.observe(this, Observer { data ->
            LogUtil.d(TAG, data.toString())
            val result = data.getOrNull()
            if (result != null) {
                val list = result.data.data
                if (list == null || list.isEmpty()) {
                    // An empty first page clears the list, so deleting the last comment empties
                    // the view.
                    partyForumDetailViewModel.mList.clear()
                } else {
                    partyForumDetailViewModel.mList.clear()
                    partyForumDetailViewModel.mList.addAll(list)
                }
                commentAdapter.setData(partyForumDetailViewModel.mList)
            } else {
                data.exceptionOrNull()?.message?.let { showToast(it) }
            }
        })
    }

    private fun initMenu() {
        titleMenu("帖子详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // The slide-in-from-left animation mirrors the one used when startAction opened
                // this screen.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initView() {
        // A missing extra leaves the id as an empty string, which is then sent as-is in every
        // request.
        partyForumDetailViewModel.id = intent.getStringExtra("id") ?: ""
        // One edit view is created and reused, because showBottomEditView does not destroy it on
        // dismiss.
        editView = CustomBottomEditView(this)
        editView.setOnEditComplateListener(this)
        // The adapter starts with the view model's mList, the same list every observer later
        // passes to setData.
        commentAdapter = CommentForumAdapter(partyForumDetailViewModel.mList)
        commentRecyclerView.layoutManager = LinearLayoutManager(this)
        commentRecyclerView.adapter = commentAdapter
        commentAdapter.setOnCommentListener(object : CommentForumAdapter.OnCommentListener {
            override fun onItemClick(pos: Int, entity: RepliesEntity) {
            }

            //删除按钮
            override fun onDelClick(pos: Int, entity: RepliesEntity) {
                showDelTips(entity)
            }

        })
    }

    private fun loadMore() {
        // The page number advances before the request and is rolled back on failure; after an
        // empty page it stays, so the next bottom hit asks for the page after it.
        partyForumDetailViewModel.pageCurrent++
        val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
        val parmas = mapOf(
            "id" to partyForumDetailViewModel.id,
            "page" to partyForumDetailViewModel.pageCurrent.toString(),
            "size" to partyForumDetailViewModel.pageSize.toString()
        )

        partyForumDetailViewModel.repliesLoadMore(RequestEntity(header, parmas))
    }

    private fun refreshReplies() {
        // Resetting to 1 means the next bottom hit calls loadMore for page 2, whatever page was
        // reached before.
        partyForumDetailViewModel.pageCurrent = 1
        val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
        val parmas = mapOf(
            "id" to partyForumDetailViewModel.id,
            "page" to partyForumDetailViewModel.pageCurrent.toString(),
            "size" to partyForumDetailViewModel.pageSize.toString()
        )

        partyForumDetailViewModel.repliesRefresh(RequestEntity(header, parmas))
    }

    private fun setData(body: PartyForumDetailEntity) {
        //设置基本信息
        val entity = body.entity
        // The entity is kept in the view model so the like click handler can toggle its ilike and
        // likes fields.
        partyForumDetailViewModel.entity = entity
        tv_auth.text = entity.username
        tv_party_title.text = entity.title
        tv_time.text = "发布于 ${entity.createDateTime}"
        tv_contennt.text = entity.content
        //评论数
        val replies = entity.replies
        partyForumDetailViewModel.replies = replies
        tv_repits.text = replies.toString()
        //点赞数
        val likes = entity.likes
        partyForumDetailViewModel.likes = likes
        //登录用户是否已点赞
        val ilike = entity.ilike
        //浏览数
        tv_views.text = entity.views.toString()

        // The icon and text colour follow the server's ilike flag, and the count is written after
        // either branch.
        if(ilike){
            tv_likes.textColor = resources.getColor(R.color.red_color)
            img_dz.setImageResource(R.drawable.icon_red_dianzan)
        }else{
            tv_likes.textColor = resources.getColor(R.color.login_bottom_text_clolor)
            img_dz.setImageResource(R.drawable.icon_gray_forum_dz)
        }
        tv_likes.text = likes.toString()
        //设置图片预览
        entity.imageList?.let {
            if (it.isNotEmpty()) {
                val list = arrayListOf<String>()
                for (i in it.indices) {
                    val path = it[i]
                    list.add(PhotoUtils.getPicPreviewUrl(path))
                }
                val adpater = ForumDetailsImgAdapter(this, list)
                imgRecyclerView.layoutManager = LinearLayoutManager(this)
                imgRecyclerView.adapter = adpater
                adpater.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener {
                    override fun onImgClick(img: ImageView, path: String) {
                        showExampleImg(img, path)
                    }

                })
            }
        }
        //设置评论列表
        val list = body.list
        // The comment list is replaced wholesale from the details response, while pageCurrent is
        // left as it was.
        partyForumDetailViewModel.mList.clear()
        partyForumDetailViewModel.mList.addAll(list)
        commentAdapter.setData(partyForumDetailViewModel.mList)
    }

    private fun showBottomEditView() {
        // The popup opens the soft keyboard automatically and is kept alive after dismiss so the
        // same editView can be shown again.
        XPopup.Builder(this)
            .autoOpenSoftInput(true)
            .isViewMode(true)
            .isDestroyOnDismiss(false)
            .asCustom(editView).show()
    }

    private fun showDelTips(entity: RepliesEntity) {
        // Only confirming in the dialog deletes the reply; cancelling does nothing.
        DialogView.showView(
            "确定删除该条评论？",
            supportFragmentManager,
            "DelTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doDel(entity)
                }

                override fun onCancel() {

                }

            }
        )
    }

    private fun showExampleImg(img: ImageView, path: String) {
        // Opens an XPopup image viewer for the single tapped image, loading through
        // SmartGlideImageLoader and destroyed when dismissed; the long-press handler is empty.
        XPopup.Builder(this).isDestroyOnDismiss(true)
            .asImageViewer(
                img,
                path,
                true,
                Color.parseColor("#f1f1f1"),
                Color.WHITE,
                0,
                false,
                Color.BLACK,
                SmartGlideImageLoader(),
                object : OnImageViewerLongPressListener {
                    override fun onLongPressed(popupView: BasePopupView?, position: Int) {

                    }
                }
            ).show()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    /**
     * Observers must exist before initData fires the first request, and initView must have built
     * the adapter before any observer calls setData.
     */
    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    //发表回复
    override fun onComplate(str: String) {
        // Called by CustomBottomEditView with the entered text, which is sent as given; success
        // clears and reloads page 1 of the comments.
        val header = mapOf("Authorization" to "bearer " + partyForumDetailViewModel.token)
        val data = mapOf(
            "topicId" to partyForumDetailViewModel.id,
            "content" to str
        )
        loadingView.show()
        partyForumDetailViewModel.repliesAdd(RequestEntity(header, data))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because the synthetic view references used
        // throughout resolve against it.
        setContentView(R.layout.activity_party_forum_details)
        init()
    }
}
