/*
 * Builds a settings screen whose rows either open a password activity, show a loading view that a
 * timer hides, start an upgrade check, or confirm a logout. One click listener routes taps by view
 * id, and only the two password rows reach the shared startActivity call with a right-to-left
 * slide. Timer subscriptions go into a CompositeDisposable that onDestroy clears. Confirming
 * logout clears the stored token, user id and user info, then routes to the login path and
 * finishes this screen.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.view.LoadingView
import com.jalnovan.library.utils.SPreference
import com.tencent.bugly.beta.Beta

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.alert

class JalnoVanSettingActivity : CBaseActivity(), View.OnClickListener {
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Number of seconds the loading view stays visible after the layout_qchc row is tapped.
     */
    private val SPLASH_DELAY_SECONDS: Long = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_setting)
        init()
    }

    private fun init() {
        findViewById<RelativeLayout>(R.id.layout_xgmm).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_updatepaypwd).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_qchc).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_update).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_exit).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            // The back slide runs left-to-right, the reverse of the forward transition used in
            // onClick.
            overridePendingTransition(com.jalnovan.library.R.anim.slide_from_left, com.jalnovan.library.R.anim.slide_to_right)
        }
    }

    /**
     * Rows that act in place return early, so intent is set only by the two password rows.
     */
    override fun onClick(v: View?) {
        var intent: Intent? = null
        when (v?.id) {
            R.id.layout_xgmm -> {
                intent = Intent(this, JalnoVanUpdatePsdActivity::class.java)
            }

            R.id.layout_updatepaypwd -> {
                intent = Intent(this, JalnoVanUpdatePayPsdActivity::class.java)
            }
            R.id.layout_qchc -> {
                var view = findViewById<LoadingView>(R.id.loadView)
                view.visibility = View.VISIBLE
                doInterval()
                return
            }
            R.id.layout_update -> {
                Beta.checkUpgrade()
                return
            }

            R.id.layout_exit -> {
                showMsgView("确定退出登陆？")
                return
            }
        }
        startActivity(intent)
        overridePendingTransition(com.jalnovan.library.R.anim.slide_from_right, com.jalnovan.library.R.anim.slide_to_left)
    }

    //显示加载视图，计时结束后隐藏
    fun doInterval() {
        // The interval emits 0, 1, 2, … starting at once, and take(3 + 1) keeps ticks 0 to 3, so
        // the view is hidden on tick 3, about three seconds after the tap, and the stream then
        // completes; ticks are observed on the main thread because they touch a view.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(SPLASH_DELAY_SECONDS + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.toInt() == SPLASH_DELAY_SECONDS.toInt()) {
                        findViewById<LoadingView>(R.id.loadView).visibility = View.GONE
                    }
                }
        // Each tap starts its own timer, and every timer is kept here so onDestroy can dispose it.
        mCompositeDisposable.add(disposable)
    }

    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                // The session values are cleared before navigation, so the login route starts with
                // no stored token, user id or user info.
                SPreference.getInstance(this@JalnoVanSettingActivity).token = null
                SPreference.getInstance(this@JalnoVanSettingActivity).userId = null
                SPreference.getInstance(this@JalnoVanSettingActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            // The negative button has no action, so the dialog just closes and the session is
            // kept.
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

    override fun onDestroy() {
        // clear disposes every pending timer, so no hide tick reaches this activity's views after
        // it is destroyed.
        super.onDestroy()
        //退出事取消计时器
        mCompositeDisposable.clear()
    }
}
