package com.quamero.jalnovan.base

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.LoginActivity
import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.processprotection.PlayerMusicService
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.utils.EmulatorDetector
import com.quamero.jalnovan.utils.RootChecker
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.StatusBarHelper
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.eclipse.paho.android.service.MqttService

/**
 * 基类Activity
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds the event-bus subscription made in onResume; it is cleared in onPause, so only a
     * resumed activity reacts to bus events and resuming again never stacks a second subscription.
     */
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT     //设置屏幕不旋转
        // A window feature must be requested before any content view is set, so subclasses should
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarHelper.translucent(this, resources.getColor(R.color.actionbar_color))
        // Runs on every activity creation, so each new screen repeats the device check.
        checkRoot()
    }

    /**
     * 初始化
     */
    abstract fun init()

    /**
     * 获取标题栏
     */
    abstract fun getTitleMenu(): TitleMenuLayout?

    /**
     * 检测Root及模拟器
     */
    private fun checkRoot() {
        // Only the first matching branch runs: on a rooted emulator the root message is the one
        // shown.
        when {
            RootChecker.isDeviceRooted(App.instance)-> showExitedView("应用无法在获取Root权限的设备运行")
            EmulatorDetector.isRunningOnEmulator(App.instance)-> showExitedView("应用无法在模拟器设备运行")
        }
    }

    /**
     * 公共关闭后台服务
     */
    private fun destoryService(type: Int = 0) {
        //关闭后台播放音乐服务
        val musicIntent = Intent(this, PlayerMusicService::class.java)
        // The music, MQTT and connection services are stopped first so that none keep running
        // after an exit or logout.
        stopService(musicIntent)

        val mqttIntent = Intent(this, MqttService::class.java)
        stopService(mqttIntent)

        val connService = Intent(this, ConnectService::class.java)
        stopService(connService)

        // On API 21 and above, finishing every app task closes all of the app's activities and
        // removes them from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val taskList = (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
            for (task in taskList) {
                task.finishAndRemoveTask()
            }
        }

        // Type 0 kills this process. Type 1 finishes this activity and opens the login screen. Any
        // other value only stops the services and tasks.
        when(type) {
            0-> android.os.Process.killProcess(android.os.Process.myPid())
            1 -> {
                finish()
                LoginActivity.startAction(this)
            }
        }
    }

    private fun doConnectionLost() {
        // A lost connection takes the full exit path, which ends the process.
        doExit(0)
    }

    /**
     * 清除用户缓存并关闭服务；type为0时结束进程，为1时返回登录页
     */
    fun doExit(type: Int = 0) {
        try {
            // If clearing the cache throws a RuntimeException, it is logged, and finally still
            // stops the services and applies the exit type.
            Repository.clearUserCacheInfo()
        }catch (e: RuntimeException) {
            e.printStackTrace()
        }finally {
            destoryService(type)
        }
    }

    override fun onBackPressed() {
        // Back always finishes the activity rather than using default back handling, and the
        // slide-right animation is applied after finish.
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    override fun onPause() {
        super.onPause()
        mCompositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        // Subscribes again on every resume, which pairs with the clear in onPause.
        initBus()
    }

    private fun initBus() {
        val observer = RxBus.instance.toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only EventEntity items act, and a null value is skipped. Type 3 logs the
                    // user out; type 12 shows an information dialog; type 1 and all other types do
                    // nothing.
                    if (it is EventEntity) {
                        val event = it
                        when (event.type) {
                            1 -> {

                            }
                            3 -> {
                                event.msg.let { value -> showTipsView(value) }
                            }
                            12 -> {
                                event.msg.let { value -> showServiceInfoView(value) }
                            }
                        }
                    }
                }
         mCompositeDisposable.add(observer)
    }

    private fun showExitedView(msg: String) {
        // The positive button calls doExit with type 0, so confirming this dialog ends the
        // process.
        TipsView.showView(msg, supportFragmentManager, "ExitedBView", object : OnButtonClickListener {
            override fun onPositiveClick() {
                doExit()
            }
        })
    }

    /**
     * 显示服务信息提示
     */
    private fun showServiceInfoView(msg: String) {
        // The tag keeps this dialog apart from the exit dialog, and its positive click handler
        // does nothing.
        TipsView.showView(msg, supportFragmentManager, "ServiceInfoView", object : OnButtonClickListener {
            override fun onPositiveClick() {
            }
        })
    }

    private fun showTipsView(msg: String) {
        msg.showToast()
        // For example, a type 3 event with a message shows that message as a toast, clears the
        // cache, stops the services and returns to login.
        doExit(1)
    }

    /**
     * All three overloads ask the subclass for its title bar; when getTitleMenu returns null,
     * nothing is set and null is returned. This form passes 0 for both the back icon and the right
     * menu icon.
     */
    fun titleMenu(title: String, hideBack: Boolean, callBack: TitleMenuLayout.OnMenuClickListener): TitleMenuLayout? {
        val titleMenu = getTitleMenu()
        titleMenu?.let {
            it.setOnMenuClickListener(callBack)
            it.setTitle(0, title, rightMenuSrc = 0, hideBack = hideBack)
        }
        return titleMenu
    }

    fun titleMenu(backSrc: Int, title: String, callBack: TitleMenuLayout.OnMenuClickListener): TitleMenuLayout? {
        val titleMenu = getTitleMenu()
        titleMenu?.let {
            it.setOnMenuClickListener(callBack)
            // The back button is always shown here, using the caller's icon resource.
            it.setTitle(backSrc, title, rightMenuSrc = 0, hideBack = false)
        }
        return titleMenu
    }

    fun titleMenu(backSrc: Int, title: String, rightMenuSrc: Int, hideBack: Boolean, callBack: TitleMenuLayout.OnMenuClickListener): TitleMenuLayout? {
        val titleMenu = getTitleMenu()
        titleMenu?.let {
            it.setOnMenuClickListener(callBack)
            // The caller sets the back icon, the right menu icon and whether back is hidden.
            it.setTitle(backSrc, title, rightMenuSrc, hideBack = hideBack)
        }
        return titleMenu
    }
}
