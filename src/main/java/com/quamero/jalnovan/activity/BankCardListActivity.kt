/*
 * Shows the user's bank cards in a list, opens a card's details on tap, and offers a popup for
 * adding either a bank card or an Alipay account. On creation it builds the title bar, binds the
 * RecyclerView to the view model's shared mList and registers the LiveData observer, then requests
 * the list if a token exists. It also subscribes to RxBus so that an EventEntity of type 10
 * triggers a reload. Each request shows the loading view, and the observer dismisses it after
 * either refilling mList or toasting the error.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.BankCardAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.bankcard.BankCardViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bankcard_list.*
import org.jetbrains.anko.startActivity

class BankCardListActivity : BaseActivity() {

    private val TAG = BankCardListActivity::class.java.simpleName

    private lateinit var adapter: BankCardAdapter

    /**
     * Holds the RxBus subscription so that onDestroy can clear it; otherwise a later type 10 event
     * could still call getBankCardInfo after the activity is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private val loadingView by lazy { LoadingViewUtil.init(this) }

    private val bankCardViewModel by lazy { ViewModelProviders.of(this).get(BankCardViewModel::class.java) }

    companion object {
        /**
         * Launches with a slide-in pair of animations; the back handler in initMenu plays the
         * mirrored pair on exit.
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<BankCardListActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard_list)
        init()
    }

    override fun init() {
        initMenu()
        initView()
        initData()
        initBus()
    }

    private fun initBus() {
        mCompositeDisposable.add(
            RxBus.instance.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Every other event, including EventEntity instances of any other type, passes
                // through without effect.
                if (it is EventEntity && it.type == 10) {
                    getBankCardInfo()
                }
            })
        )
    }

    private fun initData() {
        // Stops before any request when the token is null or empty, so the list stays empty and
        // the loading view is never shown.
        if (bankCardViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        getBankCardInfo()
    }

    private fun initMenu() {
        titleMenu("银行卡", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun getBankCardInfo() {
        // The header is rebuilt from the current token on every call, for example token "abc"
        // gives "bearer abc". The request body is an empty map.
        val header = mapOf(
            "Authorization" to "bearer ${bankCardViewModel.token}"
        )
        // Shown before the request and dismissed only by the observer registered in initView.
        loadingView.show()
        bankCardViewModel.bankCardList(RequestEntity(header, emptyMap()))
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the view model's mList, which is the same list instance that the
        // observer later clears and refills.
        adapter = BankCardAdapter(this, bankCardViewModel.mList)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is BankCardEntity) {
                    BankCardDetailsActivity.startAction(this@BankCardListActivity, entity)
                }
            }

        })

        layout_add.setOnClickListener {
            showAddCardView()
        }

        bankCardViewModel.bankCardListLivedata.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            // Success needs a non-null entity with code 0. A response with a non-zero code carries
            // no exception, so exceptionOrNull is null and no toast appears.
            if (entity != null && entity.code == 0) {
                val data = entity.data
                // Clearing and then adding keeps the list instance the adapter was built with, so
                // the adapter's view and the view model's data stay in step.
                bankCardViewModel.mList.clear()
                bankCardViewModel.mList.addAll(data)
                adapter.setData(bankCardViewModel.mList)

            } else {
                val exception = result.exceptionOrNull()
                val errorMsg = exception?.message
                errorMsg?.let { showToast(it) }
            }
            // Runs on both branches, so every shown loading view is dismissed once a result
            // arrives.
            loadingView.dismiss()
        })
    }

    private fun showAddCardView() {
        // The chosen item is matched by its label text, so the strings in the array must equal the
        // when branches. A label with no branch does nothing.
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(800)
            .asCenterList("卡片类型", arrayOf("银行卡", "支付宝"),
                intArrayOf(R.mipmap.icon_yellow_bank, R.mipmap.img_zfb_logo),
                -1
            ) { position, text ->
                when (text) {
                    "银行卡" -> {
                        AddBankCardActivity.startAction(this)
                    }
                    "支付宝" -> {
                        AddAlipayAccountActivity.startAction(this)
                    }
                }
            }
            .show()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the RxBus subscription so no further events reach this activity.
        mCompositeDisposable.clear()
    }

}
