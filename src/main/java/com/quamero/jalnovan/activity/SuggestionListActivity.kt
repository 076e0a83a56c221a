/*
 * Shows a paged, pull-to-refresh list of suggestion records, fetching pages through SuggViewModel
 * and drawing them with SuggestionListAdapter. A refresh resets the page to 1 and clears the view
 * model's shared list. A load-more raises the page and appends to that list. Every request carries
 * a bearer-token header, and results arrive through LiveData observers registered in initView. A
 * detail click sends a follow-up update and then refreshes the list, and an RxBus event of type 6
 * also triggers a refresh.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.SuggestionListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.SuggEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.SuggRecord
import com.quamero.jalnovan.ui.sugg.SuggViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

import kotlin.jvm.JvmStatic

class SuggestionListActivity : BaseActivity() {

	private val TAG = SuggestionListActivity::class.java.simpleName
	private var adapter: SuggestionListAdapter? = null
	private var materialHeader: MaterialHeader? = null
	/**
	 * Holds the bus subscription so onDestroy can clear it and stop refreshes once the screen is
	 * gone.
	 */
	private val mCompositeDisposable = CompositeDisposable()

	private fun initBus() {
		// Receives every object posted to the bus, but only an EventEntity whose type is 6 causes
		// a refresh.
		val disposable = RxBus.instance
			.toObservable()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { o ->
				if (o is EventEntity) {
					when (o.type) {
						6 -> {
							// 刷新投诉建议数据
							refreshDatas()
						}
						else -> {

						}
					}
				}
			}
		mCompositeDisposable.add(disposable)
	}

	/**
	 * Built lazily, so the popup is created the first time updateFollowUp shows it.
	 */
	private val loadingView: LoadingPopupView by lazy {
		LoadingViewUtil.init(this)
	}

	/**
	 * Scoped to this activity and owns the state that the other methods share: token, mList,
	 * pageCurrent and pageSize.
	 */
	private val suggViewModel: SuggViewModel by lazy{
		ViewModelProviders.of(this).get(SuggViewModel::class.java)
	}

	private fun initData() {

		val token = suggViewModel.token

		// Without a token no request is sent, and the list stays in the empty state set by
		// initView.
		if (token.isNullOrEmpty()){
			showToast("用户信息为空，请重新登陆！")
			return
		}

		// autoRefresh runs the onRefresh listener set in initView, which calls refreshDatas, so
		// initView must run before this.
		findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

	}

	private fun initMenu() {
		titleMenu(R.mipmap.icon_menu_white_back, "咨询投诉", R.mipmap.icon_add_white_new, false, object : TitleMenuLayout.OnMenuClickListener {
			override fun onBackClick() {
				finish()
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
			}

			override fun onRightMenuClick() {
				AddSuggestionActivity.startAction(this@SuggestionListActivity)
			}
		})
	}

	private fun initView() {

		findViewById<SmartRefreshLayout>(R.id.refreshLayout)
			.setRefreshFooter(ClassicsFooter(this))

		// The cast assumes the layout's refresh header is a MaterialHeader, and any other header
		// type would throw here.
		materialHeader = findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
		materialHeader!!.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
		materialHeader!!.setColorSchemeResources(R.color.login_register_text_clolor)
		materialHeader!!.setShowBezierWave(true)
		findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
			refreshDatas()
		}
		findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
			loadMore()
		}

		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
		// The adapter is given the same mList that the observers append to and that refreshDatas
		// clears.
		adapter = SuggestionListAdapter(this, suggViewModel.mList)
		findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		adapter?.setOnItemClickListener(object : OnItemClickListener {
			override fun <T> onItemClick(idx: Int, entity: T) {
				if (entity is SuggEntity) {
					CheckSuggestionActivity.startAction(this@SuggestionListActivity, entity)
				}
			}

			override fun <T> onDetialsClick(followUp: Int, entity: T) {
				if (entity is SuggEntity) {
					updateFollowUp(followUp, entity.id)
				}
			}
		})

		// Triggers load-more only when three things hold: scrolling has stopped, the last item is
		// fully visible, and the last movement was downward.
		findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
			var isSlidingToLast = false
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				val manager = recyclerView.layoutManager as LinearLayoutManager?
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// For example, with itemCount 10 and position 9 fully visible after a downward
					// fling, autoLoadMore fires, and its listener calls loadMore.
					val lastVisibleItemPosition = manager?.findLastCompletelyVisibleItemPosition()
					val itemCount = manager?.itemCount
					// 判断是否滚动到底部，并且是向下滚动
					if (itemCount != null && lastVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
						//加载更多功能的代码
						findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
					}
				}
				super.onScrollStateChanged(recyclerView, newState)
			}

			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// The flag reflects only the latest scroll delta, so a final upward nudge at the
				// bottom suppresses load-more.
				if (dy > 0) {
					//大于0表示，正在向下滚动
					isSlidingToLast = true
				} else {
					//小于等于0 表示停止或向上滚动
					isSlidingToLast = false
				}
			}
		})

		// Empty is the starting state until the first refresh result arrives.
		findViewById<MultipleStatusView>(R.id.multipleStatusView)
			.showEmpty()

		suggViewModel.refreshLiveData
			.observe(this, Observer<Result<ResponseEntity<SuggRecord>>>{ result ->
				LogUtil.d(TAG, result.toString())
				val entity = result.getOrNull()
				// Code 0 counts as success. Any other code, or a failed Result, shows the error
				// state plus the exception message if there is one. The refresh spinner is
				// finished in both cases.
				if (entity != null && entity.code == 0){

					val list = entity.data.records

					if (list == null || list.isEmpty()){
						findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
					}else{
						// Appends to the list that refreshDatas has just cleared, so page 1 is not
						// duplicated.
						suggViewModel.mList.addAll(list)
						adapter?.setData(suggViewModel.mList)
						findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
					}

				}else {
					findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
					result.exceptionOrNull()?.message?.let { showToast(it) }
				}
				findViewById<SmartRefreshLayout>(R.id.refreshLayout)
					.finishRefresh()
			})

		suggViewModel.loadMoreLiveData
			.observe(this, Observer<Result<ResponseEntity<SuggRecord>>> { result ->
				LogUtil.d(TAG, result.toString())
				val entity = result.getOrNull()

				if (entity != null && entity.code == 0) {
					val list = entity.data.records
					if (list == null || list.isEmpty()){
						showToast("没有更多数据")
					}else{
						suggViewModel.mList.addAll(list)
						adapter?.setData(suggViewModel.mList)
					}
				} else {
					// Undoes the increment made in loadMore. For example, a failed page 2 sets
					// pageCurrent back to 1, so the next load-more asks for page 2 again.
					suggViewModel.pageCurrent -= 1
					result.exceptionOrNull()?.message?.let { showToast(it) }
				}
				findViewById<SmartRefreshLayout>(R.id.refreshLayout)
					.finishLoadMore()
			})

		suggViewModel.suggUpdateLiveData
			.observe(this, Observer<Result<ResponseEntity<String>>> { result ->
				LogUtil.d(TAG, result.toString())
				val entity = result.getOrNull()

				if (entity != null && entity.code == 0) {
					showToast("提交成功")
				} else {
					result.exceptionOrNull()?.message?.let { showToast(it) }
				}
				// Dismisses the popup shown by updateFollowUp whatever the outcome, then reloads
				// from page 1 so the list reflects the update.
				loadingView.dismiss()
				findViewById<SmartRefreshLayout>(R.id.refreshLayout)
					.autoRefresh()
			})

	}

	private fun loadMore() {

		// Incremented before the params are built so that the request asks for the next page, and
		// the observer rolls it back on failure.
		suggViewModel.pageCurrent += 1
		val headers = mapOf(
			"Authorization" to "bearer ${suggViewModel.token}"
		)

		val params = mutableMapOf(
			"current" to "${suggViewModel.pageCurrent}",
			"size" to "${suggViewModel.pageSize}"
		)

		suggViewModel.loadMoreData(RequestEntity( headers, params))

	}

	private fun refreshDatas() {

		suggViewModel.pageCurrent = 1
		val headers = mapOf(
			"Authorization" to "bearer ${suggViewModel.token}"
		)
		val params = mutableMapOf("current" to "${suggViewModel.pageCurrent}", "size" to "${suggViewModel.pageSize}")

		// Cleared before the request so that the observer's addAll starts from an empty list, and
		// the adapter shows nothing until the data arrives.
		suggViewModel.mList.clear()
		adapter?.setData(suggViewModel.mList)

		suggViewModel.refreshData(RequestEntity( headers, params))


	}

	/**
	 * Sends followUp and id as strings, and the loading popup stays up until suggUpdateLiveData
	 * emits.
	 */
	private fun updateFollowUp(followUp: Int, id: Int){
		val headers = mapOf(
			"Authorization" to "bearer ${suggViewModel.token}"
		)
		val map = mutableMapOf(
			"followUp" to "$followUp",
		"id" to "$id"
		)
		loadingView.show()

		suggViewModel.suggUpdate(RequestEntity( headers, map))

	}

	override fun getTitleMenu(): TitleMenuLayout? {
		return findViewById(R.id.titleLayout)
	}

	/**
	 * The order matters: views, listeners and observers must exist before initData starts the
	 * first refresh.
	 */
	override fun init() {
		initMenu()
		initView()
		initData()
		initBus()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_suggestion_list)
		init()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Disposes the bus subscription created in initBus.
		mCompositeDisposable.clear()
	}

	companion object{
		@JvmStatic
		fun startAction(activity: Activity){
			activity.startActivity<SuggestionListActivity>()
			// Slides in from the right, the reverse of the animation used in onBackClick.
			activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
		}
	}

}
