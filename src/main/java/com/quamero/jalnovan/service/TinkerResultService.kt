/*
 * Handles the outcome of a Tinker patch run: it stops the patch service process, then reports
 * success or failure to HotFixManager. On success, when checkIfNeedKill agrees, it ends the app's
 * own process. That kill happens at once if the app is in the background, or is deferred until a
 * screen-off callback fires.
 */
package com.quamero.jalnovan.service

import android.os.Process

import com.quamero.jalnovan.logic.hotfix.HotFixManager
import com.quamero.jalnovan.utils.DeviceHelper
import com.quamero.jalnovan.utils.LogUtil
import com.tencent.tinker.lib.service.DefaultTinkerResultService
import com.tencent.tinker.lib.service.PatchResult
import com.tencent.tinker.lib.util.TinkerServiceInternals

/**
 * 热更新结果处理类
 */
class TinkerResultService : DefaultTinkerResultService() {
    private val TAG = "TinkerResultService"

    override fun onPatchResult(result: PatchResult?) {
        if (result == null) {
            LogUtil.w(TAG, "TinkerResultService received null result!!!!")
            return
        }

        TinkerServiceInternals.killTinkerPatchServiceProcess(applicationContext)

        if (result.isSuccess) {
            HotFixManager.onPatchSuccess()
            // checkIfNeedKill(result) 返回true的话，表示要进行kill进程操作
            if (checkIfNeedKill(result)) {
                // 如果在前台，等到锁屏时再杀死进程
                if (!DeviceHelper.background) {
                    DeviceHelper.ScreenState(applicationContext, object : DeviceHelper.ScreenState.IOnScreenOff {
                        override fun onScreenOff() {
                            Process.killProcess(Process.myPid())
                        }
                    })
                } else {
                    Process.killProcess(Process.myPid())
                }
            }
        } else {
            // The message is nullable, so toString gives the literal string "null" when the
            // exception or its message is null.
            HotFixManager.onPatchFailure(result.e?.message.toString())
        }
    }
}
