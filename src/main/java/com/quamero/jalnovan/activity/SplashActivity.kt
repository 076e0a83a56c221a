/*
 * Shows a launch screen, then after a short countdown sends the user to login, home or a message
 * screen and closes itself. onCreate reads push extras from the launching intent, then starts an
 * Rx interval whose last tick calls goActivity. goActivity picks login when the stored token is
 * null or empty, and otherwise goHome, which chooses a screen from msgType, url and
 * waybillOtherId. The subscription is held in a composite so that onDestroy can cancel a pending
 * navigation.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.smarx.notchlib.NotchScreenManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : Activity(), CoroutineScope by CoroutineScope(Dispatchers.Main) {
    /**
     * With 2 the interval emits 0, 1, 2, which map to 2, 1, 0, so navigation happens about two
     * seconds after start.
     */
    private val SPLASH_DELAY_SECONDS = 2L
    private val mCompositeDisposable = CompositeDisposable()
    private var url: String? = null
    private var msgType = 0
    private var waybillOtherId: Long = 0 //消息关联对象id

    /**
     * Extras are read only when this activity is not the task root, so a cold start keeps url
     * null, msgType 0 and waybillOtherId 0. Each extra replaces its field only when present. A
     * launcher MAIN start into an existing task finishes the splash.
     */
    private fun checkTaskRoot() {
        if (!isTaskRoot && intent != null) {
            val intent = intent
            val action = intent.action
            url = if (getIntent().hasExtra("url")) intent.getStringExtra("url") ?: "" else url
            msgType =
                if (getIntent().hasExtra("msgType")) intent.getIntExtra("msgType", 0) else msgType
            waybillOtherId =
                if (getIntent().hasExtra("waybillOtherId")) intent.getLongExtra(
                    "waybillOtherId",
                    0
                ) else waybillOtherId
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
            }
        }
    }

    private fun doInterval() {
        // take(SPLASH_DELAY_SECONDS + 1) ends the sequence at the tick that maps to 0, so
        // goActivity runs once.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { aLong -> SPLASH_DELAY_SECONDS - aLong }
            .subscribe { aLong ->
                if (aLong != null && aLong == 0L) {
                    goActivity()
                }
            }
        mCompositeDisposable.add(disposable)
    }

    private fun goActivity() {
        val token = AppDataDao.token
        if (token.isNullOrEmpty()) {
            goLogin()
        } else {
            goHome()
        }
    }

    /**
     * msgType 0 opens MainActivity and 4 opens the party message center. Any other value opens url
     * in a web page when url is non-empty, and otherwise opens the message list.
     */
    private fun goHome() {
        //消息推送进来
        when (msgType) {
            0 -> //没有消息
                MainActivity@ this.startActivity<MainActivity>()
            4 -> //党员消息
                MainActivity@ this.startActivity<PartyMsgCenterActivity>()
            else -> {
                if (!TextUtils.isEmpty(url)) {
                    MainActivity@ this.startActivity<SingleWebActivity>("url" to url)
                } else if (waybillOtherId > 0) {
                    MainActivity@ this.startActivity<MyMsgActivity>()
                } else {
                    MainActivity@ this.startActivity<MyMsgActivity>()
                }
            }
        }
        MainActivity@ this.overridePendingTransition(
            R.anim.slide_from_right,
            R.anim.slide_to_left
        )
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    private fun goLogin() {
        MainActivity@ this.startActivity<LoginActivity>()
        MainActivity@ this.overridePendingTransition(
            R.anim.slide_from_right,
            R.anim.slide_to_left
        )
        finish()
    }

    private fun init() {
        doInterval()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkTaskRoot()
        NotchScreenManager.getInstance().setDisplayInNotch(this)
        setContentView(R.layout.activity_splash)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the interval means that leaving before the countdown ends does not start
        // another screen later.
        mCompositeDisposable.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this activity to EasyPermissions along with the permission results.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
