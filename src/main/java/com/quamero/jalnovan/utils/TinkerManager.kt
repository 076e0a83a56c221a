/*
 * Singleton wrapper around Tinker. installTinker wires the load reporter, patch reporter,
 * listener, TinkerResultService and UpgradePatch, and runs once per process. The other calls use
 * the application of the stored ApplicationLike. setTinkerApplicationLike must therefore run
 * first, or they pass a null application. cleanPatch and addPatch do nothing unless Tinker reports
 * itself installed.
 */
package com.quamero.jalnovan.utils

import com.quamero.jalnovan.app.PatchLoadReporter
import com.quamero.jalnovan.service.TinkerResultService
import com.tencent.tinker.entry.ApplicationLike
import com.tencent.tinker.lib.listener.DefaultPatchListener
import com.tencent.tinker.lib.patch.UpgradePatch
import com.tencent.tinker.lib.reporter.DefaultPatchReporter
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.lib.tinker.TinkerInstaller
import com.tencent.tinker.lib.util.UpgradePatchRetry
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil

/**
 * tinker 工具类
 */
object TinkerManager {
    private const val TAG = "TinkerManager"
    /**
     * Set only through setTinkerApplicationLike; installTinker does not store its argument here.
     */
    private var applicationLike: ApplicationLike? = null
    /**
     * Blocks a second installTinker call in the same process and is never reset.
     */
    private var isInstalled = false

    fun setTinkerApplicationLike(appLike: ApplicationLike) {
        applicationLike = appLike
    }

    /**
     * 设置tinker补丁升级的重试是否启用
     * @param enable 是否启用
     */
    fun setUpgradeRetryEnable(enable: Boolean) {
        UpgradePatchRetry.getInstance(applicationLike?.application)
            .setRetryEnable(enable)
    }

    /**
     * 手动清除补丁
     */
    fun cleanPatch() {
        if (!Tinker.isTinkerInstalled()) {
            return
        }

        // Cleaning goes ahead only when both the patch directory and its info file exist; if
        // either is missing, this is logged and treated as nothing to clean.
        val patchDirectoryFile = SharePatchFileUtil.getPatchDirectory(applicationLike?.application)
        // 如果patch文件夹已不存在，则无需执行清除操作
        if (!patchDirectoryFile.exists()) {
            LogUtil.d(TAG, "try to clean patch while there're not any applied patches.")
            return
        }

        // 存放patch信息的文件
        val patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectoryFile.absolutePath)
        if (!patchInfoFile.exists()) {
            LogUtil.d(TAG, "try to clean patch while patch info file does not exist.")
            return
        }

        TinkerInstaller.cleanPatch(applicationLike?.application)
    }

    /**
     * 手动加载补丁
     * @param path 补丁路径
     */
    fun addPatch(path: String) {
        if (Tinker.isTinkerInstalled()) {
            // When Tinker is not installed, the path is dropped without any log.
            TinkerInstaller.onReceiveUpgradePatch(applicationLike?.application, path)
        }
    }

    /**
     * 安装tinker
     */
    fun installTinker(appLike: ApplicationLike) {
        if (isInstalled) {
            LogUtil.w(TAG, "install tinker, but has installed, ignore")
            return
        }

        val loadReporter = PatchLoadReporter(appLike.application)
        val patchReporter = DefaultPatchReporter(appLike.application)
        val patchListener = DefaultPatchListener(appLike.application)
        val upgradePatchProcessor = UpgradePatch()

        // TinkerResultService is registered as the result service, so its onPatchResult handles
        // each patch attempt.
        TinkerInstaller.install(appLike,
            loadReporter, patchReporter, patchListener,
            TinkerResultService::class.java, upgradePatchProcessor)
        isInstalled = true
        LogUtil.w(TAG, "install tinker success")
    }
}
