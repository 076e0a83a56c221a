/*
 * Shows the signed-in user's cars in a pull-to-refresh list backed by CarViewModel. onCreate sets
 * the layout and calls init, which sets up the title menu, then the views and the LiveData
 * observer, then the first load, then the bus listener. Every reload goes through refreshDatas,
 * which empties the ViewModel's shared mList and requests the cars again; the observer then
 * appends the response to that same list and rebinds the adapter. A bus event of type 5 also
 * triggers a reload, and that subscription is held in a CompositeDisposable that is cleared on
 * destroy.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CarListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnCarItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.car.CarViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_car_list.*
import org.jetbrains.anko.startActivity

class MyCarListActivity : BaseActivity() {
    private val TAG = MyCarListActivity::class.java.simpleName
    /**
     * Holds the bus subscription so that onDestroy can drop it.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * mList lives in this ViewModel, and the adapter, the add-car limit and the observer all read
     * or change that single list.
     */
    private val carViewModel by lazy {
        ViewModelProviders.of(this).get(CarViewModel::class.java)
    }
    private var materialHeader: MaterialHeader? = null
    private lateinit var carAdapter: CarListAdapter
    private fun initBus() {
        RxBus.instance
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Only EventEntity objects with type 5 start a reload, and every other bus event
                // is ignored; observeOn puts refreshDatas on the main thread, where it touches
                // views.
                if (it is EventEntity) {
                    when (it.type) {
                        5 -> {
                            refreshDatas()
                        }
                    }
                }
            }).also { disposable -> mCompositeDisposable.add(disposable) }
    }

    private fun initMenu() {
        titleMenu(
            R.mipmap.icon_menu_white_back, "车辆", R.mipmap.icon_add_white_new,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    // The three-car limit counts whatever mList holds now, so while a refresh is
                    // running the list is empty and the check passes.
                    if (carViewModel.mList.size < 3) {
                        AddNewCarActivity.startAction(this@MyCarListActivity)
                    } else {
                        showToast("一个用户最多添加三辆车哦～")
                    }
                }
            })
    }

    private fun initView() {
        // This cast throws if the layout's refresh header is not a MaterialHeader.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.let {
            it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            it.setColorSchemeResources(R.color.login_register_text_clolor)
            it.setShowBezierWave(true)
        }
        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }
        // The adapter is given the ViewModel's own list instance, not a copy.
        carAdapter = CarListAdapter(this, carViewModel.mList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = carAdapter
        carAdapter.setOnCarItemClickListener(object : OnCarItemClickListener {
            override fun onCarClick(pos: Int, carInfo: CarInfo) {
                CarInfoDetailsActivity.startAction(this@MyCarListActivity,carInfo)
            }
        })
        multipleStatusView.showEmpty()
        carViewModel.getMyCarsLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val data = result.getOrNull()
            // Success needs both a successful Result and code 0. A failed Result shows the error
            // view and toasts its message, if it has one; a non-zero code shows the error view
            // without a toast, because exceptionOrNull is null.
            if (data != null && data.code == 0) {
                val datas = data.data
                if (datas.isNullOrEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    // addAll adds to the list rather than replacing it, so it depends on
                    // refreshDatas having cleared it first; otherwise rows would be duplicated.
                    carViewModel.mList.addAll(datas)
                    carAdapter.setData(carViewModel.mList)
                    multipleStatusView.showContent()
                }
            } else {
                multipleStatusView.showError()
                result.exceptionOrNull()?.message?.apply {
                    showToast(this)
                }
            }
            // Runs on every branch, so the refresh spinner always stops.
            refreshLayout.finishRefresh()
        })
    }

    private fun refreshDatas() {
        val header = mapOf("Authorization" to "bearer ${carViewModel.token}")
        // Clearing and rebinding before the request removes stale rows at once and gives the
        // observer's addAll an empty list to fill.
        carViewModel.mList.clear()
        carAdapter.setData(carViewModel.mList)
        carViewModel.getMyCars(RequestEntity(header, mapOf()))
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    /**
     * initView must come before initData, because autoRefresh leads to refreshDatas, which uses
     * the lateinit carAdapter.
     */
    override fun init() {
        initMenu()
        initView()
        initData()
        initBus()
    }

    fun initData() {
        carViewModel.token.let {
            // The list loads only when a token is present; otherwise the user gets a toast and
            // nothing is requested.
            if (!it.isNullOrEmpty()) {
                refreshLayout.autoRefresh()
            } else {
                showToast("用户信息为空，请重新登陆！")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_list)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens this screen with a slide-in that mirrors the back button's slide-out.
            activity.startActivity<MyCarListActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }


}
