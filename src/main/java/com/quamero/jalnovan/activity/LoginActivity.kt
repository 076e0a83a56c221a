/*
 * Login screen that plays a muted, looping background video, shows the account-login fragment and
 * can swap in the code-login fragment. On start it also asks the server whether an app update
 * exists. onCreate sets the notch and fullscreen window, then init() starts the video, installs
 * AccountLoginFragment and requests the version check. initEvent then routes the view model's
 * LiveData result into checkUpdate and the XUpdate dialog. Two back presses within waitTime clear
 * cached user info, stop three services, finish the app's tasks and kill the process.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.fragment.AccountLoginFragment
import com.quamero.jalnovan.fragment.CodeLoginFragment
import com.quamero.jalnovan.interface_.OnFragmentSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.processprotection.PlayerMusicService
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.ui.login.UserLoginViewModel
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomVideoView
import com.smarx.notchlib.NotchScreenManager
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity
import org.eclipse.paho.android.service.MqttService
import org.jetbrains.anko.startActivity

/**
 * 登录
 * */
class LoginActivity : AppCompatActivity(), OnFragmentSelectListener {
    private val TAG = "LoginActivity"
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint, since t - 0 far exceeds waitTime.
     */
    private var touchTime: Long = 0
    /**
     * Milliseconds allowed between the two back presses that exit.
     */
    private val waitTime = 2000L
    // 接口调用
    private val userLoginViewModel: UserLoginViewModel by lazy {
        ViewModelProviders.of(this).get(UserLoginViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<LoginActivity>()
            // 页面切换动画
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDisplayInNotch()：设置应用窗口在三星和小米刘海屏手机使用刘海区
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setContentView(R.layout.activity_login)
        ///隐藏头部状态栏
        window.setFlags(
            FLAG_FULLSCREEN,
            FLAG_FULLSCREEN
        )
        // The version request is sent in init() before initEvent registers the observer; the
        // observer only becomes active once the activity starts, and LiveData then hands it the
        // current value.
        init()
        initEvent()
    }

    override fun onRestart() {
        // onStop called stopPlayback, which releases the player, so the URI must be set and
        // playback started again.
        initVideoView()
        super.onRestart()
    }

    override fun onStop() {
        findViewById<VideoView>(R.id.videoView)?.stopPlayback()
        super.onStop()
    }

    /**
     * 选择登录
     * */
    override fun onSelectLogin() {
        // Pops the CodeLoginFragment added with addToBackStack, revealing AccountLoginFragment,
        // which init() added without a back-stack entry.
        supportFragmentManager.popBackStack()
    }

    /**
     * 选择注册
     * */
    override fun onSelectRegister() {
        val newContent = CodeLoginFragment.newInstance()
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out
            )
            replace(R.id.fmcontent, newContent)
            // onBackPressed never calls super, so the back key does not pop this entry; only
            // onSelectLogin returns to the account login.
            addToBackStack(null)
            commitAllowingStateLoss()
        }
    }

    private fun initEvent() {
        userLoginViewModel.versionCheckLiveData
            .observe(this@LoginActivity) { result ->
                LogUtil.d(TAG, result.toString())
                // On success, only code 0 with non-null data leads to checkUpdate; other codes or
                // null data are ignored silently. On failure, the exception message is toasted if
                // it is non-null.
                result.getOrNull()?.let { onResult: ResponseEntity<UpdateInfo> ->
                    if (onResult.code == 0) {
                        onResult.data?.let {
                            checkUpdate(it)
                        }
                    }
                } ?: result.exceptionOrNull()?.let { error ->
                    error.message?.let { showToast(it) }
                }
            }
    }

    private fun checkUpdate(result: UpdateInfo) {
        // The dialog is built only when the server flags an update; otherwise the response is
        // dropped.
        if (result.update) {
            XUpdate.newBuild(this@LoginActivity)
                .supportBackgroundUpdate(true)
                .promptThemeColor(resources.getColor(R.color.login_register_text_clolor))
                .promptButtonTextColor(Color.WHITE)
                .promptTopResId(R.mipmap.bg_update_top)
                .build()
                .update(getUpdateEntity(result))
        }
    }

    private fun getUpdateEntity(entity: UpdateInfo): UpdateEntity {
        val verName = APKVersionCodeUtils.getVerName(this)
        return UpdateEntity()
            .apply {
                setHasUpdate(entity.update)
                setIsIgnorable(entity.ignore)
                // 设置强制更新
                setForce(entity.force)
                setVersionCode(entity.versionCode)
                setVersionName(entity.versionName)
                // For a local verName of 1.2.0, the dialog text starts with 当前版本：1.2.0, then a
                // newline and the server's update notes.
                setUpdateContent("当前版本：$verName\n${entity.updateContent}")
                setDownloadUrl(entity.downloadUrl)
                setSize(entity.size)
            }
    }

    fun init() {
        findViewById<TextView>(R.id.tv_app_name).text = resources.getString(R.string.login_show_app_name)
        // 视频加载
        initVideoView()
        val fragment = AccountLoginFragment.newInstance()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fmcontent, fragment)
            commitAllowingStateLoss()
        }

        // The local version name goes in the second map of the request; the first map is empty.
        userLoginViewModel.versionCheck(RequestEntity(mapOf(), mapOf("versionName" to APKVersionCodeUtils.getVerName(this))))
    }

    /**
     * 视频加载
     * */
    private fun initVideoView() {
        findViewById<CustomVideoView>(R.id.videoView)?.let {video ->
            //设置视频路径
            val uri: Uri = Uri.parse("android.resource://${packageName}/${R.raw.login}")
            video.setVideoURI(uri)
            video.start()
            video.setOnCompletionListener {
                //重复播放
                findViewById<CustomVideoView>(R.id.videoView).start()
            }
            video.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                mediaPlayer.setVolume(0f, 0f)
            }
        }
    }

    override fun onBackPressed() {
        //当前的时间
        val t: Long = System.currentTimeMillis()

        //当前的时间与触摸时间的时间差不小于2秒
        if (t - touchTime >= waitTime) {
            showToast("再按一次退出")
            touchTime = t
        } else {
            //双击退出
            doExit()
        }
    }
    /**
     * 退出
     * */
    private fun doExit() {
        // The finally block stops the services and kills the process even when clearing the cache
        // throws.
        try {
            this.userLoginViewModel.clearUserCacheInfo()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            this.destoryService()
        }

    }
    /**
     * 停服务
     * */
    private fun destoryService() {
        stopService(Intent(this, PlayerMusicService::class.java))
        stopService(Intent(this, MqttService::class.java))
        stopService(Intent(this, ConnectService::class.java))
        // appTasks exists from API 21 on, so older devices skip finishing tasks and go straight to
        // killing the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .appTasks
                .forEach {
                    it.finishAndRemoveTask()
                }
        }
        // Killing the process ends the app at once, so the activity's remaining lifecycle
        // callbacks do not run.
        Process.killProcess(Process.myPid())
    }
}
