/*
 * Application class that sets up SDKs in the app's main process. At onCreate it sets up crash
 * handling, update checks, the location API, ARouter routes and an RxJava error handler. Bugly,
 * the X5 web core, the keep-alive service and hot-fix patches are set up only when sdkInitDelay is
 * called. instance is assigned before the process check, so it is set in every process. MultiDex
 * is installed in attachBaseContext, which runs before onCreate.
 */
package com.quamero.jalnovan.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts
import com.alibaba.android.arouter.utils.PackageUtils
import com.fanjun.keeplive.KeepLive
import com.fanjun.keeplive.config.ForegroundNotification
import com.fanjun.keeplive.config.ForegroundNotificationClickListener
import com.fanjun.keeplive.config.KeepLiveService
import com.hdgq.locationlib.LocationOpenApi
import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.hotfix.HotFixManager
import com.quamero.jalnovan.logic.hotfix.TinkerPatchManager
import com.quamero.jalnovan.logic.network.OKHttpUpdateHttpService
import com.quamero.jalnovan.utils.showToast
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins

class App : Application() {
    companion object {
        /**
         * Assigned in init, which onCreate calls; reading it before that throws because it is
         * lateinit.
         */
        lateinit var instance: App
    }

    /**
     * Scans the running processes for the entry whose pid matches this process. With no match the
     * result does not equal the package name, so init and sdkInitDelay skip their setup.
     */
    private fun getCurrentProcessName(context: Context): String? {
        var currentProcessName: String = ""
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (am.runningAppProcesses != null && am.runningAppProcesses.size > 0) {
            for (process in am.runningAppProcesses) {
                if (process.pid == pid) {
                    currentProcessName = process.processName
                }
            }
        }
        return currentProcessName
    }

    private fun init(ctx: Context) {
        instance = this
        // Only the process named after the package runs this setup; any other process of the app
        // skips it.
        if (ctx.packageName == getCurrentProcessName(ctx)) {
            CrashHandler.newInstance().init(ctx)
            initAppUpdate(ctx)
            initLocationOpenApi()
            initRouter()
            // RxJava errors that have no subscriber to receive them are only logged here; without
            // a handler, RxJava passes them to the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler {
                it?.run {
                    Log.e("ErrorHandler", "ErrorHandler= ${it.message}")
                }
            }
        }
    }

    private fun initAppUpdate(ctx: Context) {
        XUpdate.get()
            .debug(true)
            .isWifiOnly(false) // 设置不只在wifi下检查版本更新
            .isGet(true) // 默认设置使用get请求检查版本
            .isAutoMode(false) // 默认设置非自动模式，可根据具体使用配置
            .param("versionCode", UpdateUtils.getVersionCode(ctx))
            .param("appKey", ctx.packageName)
            .setOnUpdateFailureListener { error ->  // 设置版本更新出错的监听
                if (error.code != 2004) {          // 对不同错误进行处理
                    // Failures with code 2004 are not shown; any other failure shows its detail
                    // message in a toast, if it has one.
                    error.detailMsg?.let { showToast(it) }
                }
            }
            .supportSilentInstall(true) // 是否支持静默安装
            .setIUpdateHttpService(OKHttpUpdateHttpService())
            .init(this)
    }

    /**
     * ARouter, through which the library module opens the app's login screen ("/app/login").
     * On a new install ARouter finds the route classes by scanning the app's dex files; a VM
     * without dex files gets the same index (ARouter's own and the app's) in ARouter's cache.
     */
    private fun initRouter() {
        // isNewVersion and updateVersion limit the cache write to once per installed version.
        // commit writes synchronously, so the cache is in place before ARouter.init reads it.
        if (PackageUtils.isNewVersion(this)) {
            val root = Consts.ROUTE_ROOT_PAKCAGE + ".ARouter" + Consts.SEPARATOR
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, setOf(root + "Root" + Consts.SEPARATOR + "arouterapi",
                    root + "Providers" + Consts.SEPARATOR + "arouterapi", root + "Root" + Consts.SEPARATOR + "app"))
                .commit()
            PackageUtils.updateVersion(this)
        }
        ARouter.init(this)
    }

    private fun initLocationOpenApi() {
        LocationOpenApi.init(this)
    }

    /**
     * The settings are passed to QbSdk before initX5Environment starts loading the core; the
     * callbacks only log whether view initialization succeeded.
     */
    private fun initQbSdk(ctx: Context) {
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.initX5Environment(ctx, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(arg0: Boolean) {
                //x5内核初始化完成的回调
                Log.d("app QbSdk", " onViewInitFinished is $arg0")
                return
            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install has to run before classes from secondary dex files are loaded, which is
        // why it runs here rather than in onCreate.
        MultiDex.install(base)
    }

    /**
     * 初始化bugly
     */
    fun initBugly(ctx: Context) {
        val strategy = CrashReport.UserStrategy(ctx)
        // The 20000 ms delay means reports start 20 seconds after initialization. The false flag
        // passed to initCrashReport keeps Bugly out of debug mode.
        strategy.setAppReportDelay(20000) //设置SDK处理延时，毫秒
        strategy.setEnableCatchAnrTrace(true)
        strategy.setEnableRecordAnrMainStack(true)
        CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    /**
     * Starts the keep-alive service in ROGUE mode with a foreground notification titled with the
     * app name. Tapping the notification does nothing, and the service callbacks only log.
     */
    fun initKeepLive() {
        //设置保活界面参数
        val foregroundNotification = ForegroundNotification(
            resources.getString(R.string.app_name),
            resources.getString(R.string.app_name) + "后台服务正在运行",
            //定制的通知栏图标
            R.mipmap.ic_hykc_launcher,
            //定制的通知栏点击事件
            object : ForegroundNotificationClickListener {
                override fun foregroundNotificationClick(context: Context, intent: Intent) {
                }
            })
        //启动保活服务
        KeepLive.startWork(
            this,
            KeepLive.RunMode.ROGUE,
            foregroundNotification,
            object : KeepLiveService {
                /**
                 * 运行中
                 */
                override fun onWorking() {
                    Log.e("KeepLive", "KeepLive onWorking")
                }

                /**
                 * 服务终止
                 */
                override fun onStop() {
                    Log.e("KeepLive", "KeepLive onStop")
                }
            })
    }

    /**
     * init runs in every process of the app, but its work is gated on the main process.
     */
    override fun onCreate() {
        super.onCreate()
        init(this)
    }

    /**
     * 初始化一些sdk
     */
    fun sdkInitDelay() {
        // Uses the same main-process check as init. HotFixManager.init must run before queryPatch,
        // which needs the patch manager it receives.
        val ctx = this.applicationContext
        if (ctx.packageName == getCurrentProcessName(ctx)) {
            initBugly(ctx)
            initQbSdk(ctx)
            initKeepLive()
            HotFixManager.init(ctx, TinkerPatchManager(this))
            HotFixManager.queryPatch()
        }
    }
}
