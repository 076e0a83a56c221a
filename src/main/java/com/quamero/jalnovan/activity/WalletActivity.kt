/*
 * Shows a wallet screen with a balance loaded through WalletViewModel and two pages in a
 * ViewPager2 that change only when one of two tab frames is tapped. onCreate sets the layout and
 * then runs init, which sets up the title menu, subscribes to RxBus, builds the views with the
 * balance observer, and finally requests the balance. Each balance request shows a loading popup,
 * and the LiveData observer dismisses it on every emission. An EventEntity of type 4 from RxBus
 * runs the token check and balance request again until onDestroy clears the subscription.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.fragment.CashWithdrawnFragment
import com.quamero.jalnovan.fragment.NoWithdrawnFragment
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.wallet.WalletViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.RoundButton
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {
    private val TAG = WalletActivity::class.java.simpleName
    /**
     * List order fixes the tab indices: position 0 is CashWithdrawnFragment and position 1 is
     * NoWithdrawnFragment, which setTab and the two tab frames rely on.
     */
    private val fragments = arrayListOf<Fragment>(CashWithdrawnFragment.newInstance(), NoWithdrawnFragment.newInstance())
    private val mCompositeDisposable = CompositeDisposable()
    private lateinit var mAdapter: OrderPagerAdapter
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }
    private val walletViewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<WalletActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun getDriverWalletInfo() {
        // The header value is "bearer " followed by the token; this is reached only through
        // initData, after the token has been checked as non-empty.
        val headers = mapOf<String,String>("Authorization" to "bearer ".plus(walletViewModel.getToken()))
        loadingView.show()
        // The result comes back through getWalletBalanceLiveData, whose observer in initView
        // writes the balance and closes the popup shown above.
        walletViewModel.getWalletBalance(RequestEntity(headers, mapOf()))
    }

    private fun initView() {
        mAdapter = OrderPagerAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.viewPager)?.apply {
            // Swiping is off, so the page changes only through setTab, which keeps the tab
            // styling, the stored index and the pager in step.
            isUserInputEnabled = false
            // With two pages, a limit of 2 keeps both fragments alive while switching.
            offscreenPageLimit = 2   //设置缓冲页面
            adapter = mAdapter
        }
        // Runs after the adapter is attached, so setCurrentItem has pages to move to.
        setTab(0)

        findViewById<FrameLayout>(R.id.tv_ytx_frame).setOnClickListener {
            setTab(0)
        }
        findViewById<FrameLayout>(R.id.tv_wtx_frame).setOnClickListener {
            setTab(1)
        }
        // 银行卡按钮
        findViewById<RoundButton>(R.id.btn_bankcard).setOnClickListener {
            BankCardListActivity.startAction(this)
        }
        // 提现按钮
        findViewById<RoundButton>(R.id.btn_tx).setOnClickListener {
            WithdrawnActivity.startAction(this)
        }

        // 监听钱包余额
        walletViewModel.getWalletBalanceLiveData().observe(this,
            Observer<Result<ResponseEntity<Double>>> {
                LogUtil.d(TAG, it.toString())
                val res = it.getOrNull()
                // Success needs both a value and code 0. For example, a successful Result with
                // code 1 takes the else branch, but exceptionOrNull is null there, so no toast
                // appears and the old balance stays.
                if (res != null && res.code == 0) {
                    res.data.apply {
                        findViewById<TextView>(R.id.tv_money).text = this.toString()
                    }
                } else {
                    it.exceptionOrNull()?.message?.also {
                        showToast(it)
                    }
                }
                // Runs on every emission, success or failure, closing the popup shown in
                // getDriverWalletInfo.
                loadingView.dismiss()
            })
    }

    /** 重置 tab样式 */
    private fun resetTab() {
        findViewById<TextView>(R.id.tv_ytx).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        findViewById<ImageView>(R.id.img_ytx_indicator).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_wtx).setTextColor(resources.getColor(R.color.login_account_text_clolor))
        findViewById<ImageView>(R.id.img_wtx_indicator).visibility = View.INVISIBLE
    }

    /** 设置tab */
    private fun setTab(position: Int) {
        // Both tabs are reset to the inactive colour first. A position other than 0 or 1 leaves
        // both inactive but is still passed to the view model and the pager.
        resetTab()
        walletViewModel.setMIndex(position)
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position)
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.tv_ytx).setTextColor(resources.getColor(R.color.login_register_text_clolor))
                findViewById<ImageView>(R.id.img_ytx_indicator).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_wtx).setTextColor(resources.getColor(R.color.login_register_text_clolor))
                findViewById<ImageView>(R.id.img_wtx_indicator).visibility = View.VISIBLE
            }
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu("钱包", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // Plays the reverse of the slide used in startAction.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initBus() {
        val disposable = RxBus.instance.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is EventEntity) {
                        when (it.type) {
                            // Only type 4 reloads the balance; other types and non-EventEntity
                            // items are ignored.
                            4 -> {
                                    initData()
                            }
                        }
                    }
                }
        mCompositeDisposable.add(disposable)
    }

    private fun initData() {
        val token = walletViewModel.getToken()
        // A null or empty token stops here before the loading popup is shown.
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        getDriverWalletInfo()   // 获取钱包余额
    }

    override fun init() {
        initMenu()
        initBus()
        // initView registers the balance observer before initData sends the first request.
        initView()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the RxBus subscription so a later type 4 event cannot reload data after
        // destruction.
        mCompositeDisposable.clear()
    }
}
