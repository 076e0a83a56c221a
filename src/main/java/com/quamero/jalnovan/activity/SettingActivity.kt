/*
 * Settings screen that binds each row of its layout to one click handler, keeps two notification
 * switches in step with Repository, and shows whether the battery-optimization exemption and
 * notification permission are granted. A version check starts in checkVersion and goes through
 * SettingViewModel.versionCheck. Its result comes back on versionCheckLiveData, observed in
 * initView, which either shows an already-latest tip or passes an UpdateEntity built from
 * UpdateInfo to XUpdate. Logout clears cached user data, stops two services, finishes the app's
 * tasks and opens LoginActivity. onActivityResult refreshes the battery label for request code 1
 * and the notification label for code 2.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProviders

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.processprotection.PlayerMusicService
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.ui.version.SettingViewModel
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.FcfrtAppBhUtils
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity

import org.jetbrains.anko.startActivity

/**
 * @Description:通用设置页面
 */
class SettingActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "SettingActivity"
    /**
     * Shown in checkVersion and dismissed by the versionCheckLiveData observer after every result,
     * whether it succeeded or failed.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Created on first access, which happens in initView after onCreate has set the content view.
     */
    private val settingViewModel by lazy {
        ViewModelProviders.of(this)[SettingViewModel::class.java]
    }
    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with no extras and a slide-in transition; onBackClick plays the
            // reverse pair when leaving.
            activity.startActivity<SettingActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Must run after setContentView, because initMenu and initView find their views by id in
        // this layout.
        init()
    }

    override fun init() {
        initMenu()
        initView()
    }

    /**
     * 获取定义的title
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu("设置", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            // The right menu has no action on this screen.
            override fun onRightMenuClick() {
            }
        })
    }

    private fun initView() {
        // Some rows register both their layout and their status TextView, so a tap on either one
        // reaches the same branch in onClick.
        findViewById<LinearLayout>(R.id.layout_xgdlmm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_xgzfmm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_czzfmm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_pdtx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_xhtx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_dcyh).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_htyx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_tzsz).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_clear_cache).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_jcgx).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tcdl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dcyh).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_htyx).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tzsz).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_account_cancel).setOnClickListener(this)


        // The stored values are applied before the listeners are attached, so loading them does
        // not write back to Repository; only later user toggles do.
        val isNotifi = Repository.notifiSwitch
        findViewById<Switch>(R.id.pdtx_switch).isChecked = isNotifi
        val openNotifi = Repository.unloadNotifi
        findViewById<Switch>(R.id.xhtx_switch).isChecked = openNotifi

        findViewById<Switch>(R.id.pdtx_switch).setOnCheckedChangeListener { _, isChecked ->
            Repository.notifiSwitch = isChecked
        }
        findViewById<Switch>(R.id.xhtx_switch).setOnCheckedChangeListener { _, isChecked ->
            Repository.unloadNotifi = isChecked
        }

        // 电池优化白名单状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Below API 23 this check is skipped, so the battery label keeps the text defined in
            // the layout.
            if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                findViewById<TextView>(R.id.tv_dcyh).text = "已设置"
            } else {
                findViewById<TextView>(R.id.tv_dcyh).text = "未设置"
            }
        }

        // 判断是否有通知权限
        if (FcfrtAppBhUtils.checkNotifySetting(this)){
            findViewById<TextView>(R.id.tv_tzsz).text = "已设置"
        }else{
            findViewById<TextView>(R.id.tv_tzsz).text = "未设置"
        }

        // Prefixes the version name, so "1.2.0" is shown as "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V"+APKVersionCodeUtils.getVerName(this)

        // Only a non-null result with code 0 and non-null data reaches checkUpdate. A successful
        // response with any other code has no exception, so nothing is toasted; only a failed
        // Result shows its message.
        settingViewModel.versionCheckLiveData.observe(this, {
            LogUtil.d(TAG,it.toString())
            val result = it.getOrNull()
            if (result != null && result.code == 0 && result.data != null){
                checkUpdate(result.data!!)
            } else {
                it.exceptionOrNull()?.message?.run {
                    showToast(this)
                }
            }
            // Runs for every emission, so the loader shown in checkVersion closes on both paths.
            loadingView.dismiss()
        })
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and the click is ignored.
        when (v?.id) {
            // 清理缓存
            R.id.layout_clear_cache-> showClearCacheView()

            // 安全类
            // 修改登陆密码
            R.id.layout_xgdlmm-> UpdateLoginPsdActivity.startAction(this)
            // 修改提现密码
            R.id.layout_xgzfmm-> UpdateWalletPsdActivity.startAction(this)
            // 设置/重置支付密码
            R.id.layout_czzfmm-> ResetWalletPsdActivity.startAction(this)
            // 账户注销
            R.id.layout_account_cancel-> AccountCancelActivity.startAction(this)

            // 通知设置
            R.id.layout_tzsz,R.id.tv_tzsz->{
                // Opens the system settings only while notifications are off; otherwise it only
                // confirms with a toast.
                if(!FcfrtAppBhUtils.checkNotifySetting(this)) {
                    FcfrtAppBhUtils.goToSetting(this)
                } else {
                    showToast("已设置")
                }
            }
            // 根据手机品牌引导权限设置
            R.id.layout_htyx,R.id.tv_htyx->{
                // 获取手机品牌
                val mPName = FcfrtAppBhUtils.getMobileBrandName()
                // Brand-specific guidance is attempted only when a brand name was found; an empty
                // or null name gives a toast instead.
                if (!TextUtils.isEmpty(mPName)) {
                    FcfrtAppBhUtils.checkPermission(this)
                } else {
                    showToast("未知手机品牌")
                }
            }
            //检测更新
            R.id.layout_jcgx->{checkVersion()}
            // 电池优化
            R.id.layout_dcyh,R.id.tv_dcyh ->{
                // Below API 23 tapping the battery row does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                        showToast("已设置")
                    }else{
                        requestIgnoreBatteryOptimizations()
                    }
                }
            }

            // 退出登陆
            R.id.tv_tcdl->
                showExitView()

        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 is the request started in requestIgnoreBatteryOptimizations. Labels are only
        // switched to the granted text here and are never reset to the not-granted text.
        if (requestCode == 1){
            if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                findViewById<TextView>(R.id.tv_dcyh).text = "已设置"
            }
        }else if (requestCode == 2){
            if (FcfrtAppBhUtils.checkNotifySetting(this)){
                findViewById<TextView>(R.id.tv_tzsz).text = "已设置"
            }
        }
    }

    /**
     * 检查版本更新
     */
    private fun checkVersion() {
        // Without a token no request is sent and the loader is never shown.
        val token = settingViewModel.getToken()
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        // The token is read again from the view model rather than reusing the checked value.
        val requestHeadMap = mapOf("Authorization" to "bearer "+settingViewModel.getToken())
        // The server compares the installed version name sent here to decide whether an update
        // exists.
        val requestBodyMap = mapOf("versionName" to APKVersionCodeUtils.getVerName(this))
        loadingView.show()
        settingViewModel.versionCheck(RequestEntity(requestHeadMap,requestBodyMap))
    }

    private fun checkUpdate(updateInfo:UpdateInfo){

        // When update is false, only the latest-version tip is shown and XUpdate is not started.
        if (!updateInfo.update){
            // 提供展示已经是最新的版本信息
            showCheckView()
            return
        }

        XUpdate.newBuild(this)
            //支持后台更新
            .supportBackgroundUpdate(true)
            //设置主题色
            .promptThemeColor(resources.getColor(R.color.login_register_text_clolor))
            //设置按钮的颜色
            .promptButtonTextColor(0xFFFFFFFF.toInt())
            //设置topImageSrc
            .promptTopResId(R.mipmap.bg_update_top)
            .build()
            .update(getUpdateEntity(updateInfo))
    }


    private fun getUpdateEntity(updateInfo: UpdateInfo):UpdateEntity{

        val versionName = APKVersionCodeUtils.getVerName(this)
        // Copies the server fields one to one, except the content, which gets the installed
        // version prepended. For example, with version 1.0.0 the text starts with "当前版本：1.0.0" and
        // a newline, followed by the server's text.
        return UpdateEntity().apply {
            setHasUpdate(updateInfo.update)
            setIsIgnorable(updateInfo.ignore)
            setForce(updateInfo.force)
            setVersionCode(updateInfo.versionCode)
            setVersionName(updateInfo.versionName)
            setUpdateContent("当前版本："+versionName+"\n" +updateInfo.updateContent)
            setDownloadUrl(updateInfo.downloadUrl)
            setSize(updateInfo.size)
        }
    }

    /**
     * 已是最新版本提示弹窗
     */
    private fun showCheckView() {
        TipsView.showView("已经是最新版本！",supportFragmentManager,"CheckView",object :
            OnButtonClickListener {
            // The positive button has no extra action here.
            override fun onPositiveClick() {
            }

        })
    }

    /**
     * 账户退出弹窗
     */
    private fun showExitView() {
        DialogView.showView("确定退出登录？",supportFragmentManager,"ExitView",object :
            OnAcceptAgreListener {
            // Cancelling leaves the user logged in.
            override fun onCancel() {
            }
            override fun onSelect() {
                // 清除自动登陆信息，退出登陆，关掉服务，回到登陆页面
                doClear()
            }
        })
    }

    private fun doClear(){
        // The finally block stops the services and opens the login page even when clearing the
        // cache throws a RuntimeException. Other throwables still run it before propagating.
        try {
            Repository.clearUserCacheInfo()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }finally {
            stopLocalService()
        }
    }
    /**
     * 停止本地服务，结束任务栈，回到登陆页面
     */
    private fun stopLocalService() {
        stopService(Intent(this, PlayerMusicService::class.java))
        stopService(Intent(this, ConnectService::class.java))
        // appTasks needs API 21, so below it the tasks are not finished before the login page is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.appTasks
            for (task in tasks)
                // This finishes every task of the app, including the one holding this activity, so
                // returning from the login page cannot reach the settings screen.
                task.finishAndRemoveTask()
        }
        LoginActivity.startAction(this)
    }

    /**
     * 展示清理缓存加载框，3秒后提示清理完成
     */
    private fun showClearCacheView() {
        // The delay is in milliseconds, and the toast is shown once the loader is dismissed.
        LoadingViewUtil.show(this, "清理缓存中...").delayDismissWith(3000L) {
            showToast("清理完成")
        }
    }

    /**
     * 请求加入电池优化白名单
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The package URI names this app, so the system dialog asks about exempting it alone.
            intent.data = Uri.parse("package:$packageName")
            // Request code 1 is matched in onActivityResult to refresh the battery label. The
            // catch keeps a missing settings activity from crashing the screen.
            startActivityForResult(intent,1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
