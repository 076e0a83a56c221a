/*
 * Passes Tinker's patch-loading results on to HotFixManager, each time after the default reporter
 * has run its own handling. A load code other than OK, a load exception or a failed package check
 * is sent as onLoadFailure, with a fixed text, the exception message or the error code as its
 * message.
 */
package com.quamero.jalnovan.app

import android.content.Context
import com.quamero.jalnovan.logic.hotfix.HotFixManager
import com.quamero.jalnovan.utils.LogUtil
import com.tencent.tinker.lib.reporter.DefaultLoadReporter
import com.tencent.tinker.loader.shareutil.ShareConstants
import java.io.File

/**
 * 补丁加载失败监控
 */
class PatchLoadReporter(context: Context) : DefaultLoadReporter(context) {

    override fun onLoadResult(patchDirectory: File?, loadCode: Int, cost: Long) {
        super.onLoadResult(patchDirectory, loadCode, cost)
        LogUtil.d("PatchLoadReporter", "onLoadResult==${loadCode}")

        if (loadCode!=ShareConstants.ERROR_LOAD_OK){
            HotFixManager.onLoadFailure("加载失败")
        }else{
            // With an OK code, onLoadSuccess receives the patch directory's absolute path; a null
            // directory notifies nothing.
            patchDirectory?.let {
                HotFixManager.onLoadSuccess(it.absolutePath)
            }
        }
    }

    override fun onLoadException(e: Throwable?, errorCode: Int) {
        super.onLoadException(e, errorCode)
        HotFixManager.onLoadFailure(e?.message.toString())
    }

    override fun onLoadPackageCheckFail(patchFile: File?, errorCode: Int) {
        super.onLoadPackageCheckFail(patchFile, errorCode)
        HotFixManager.onLoadFailure(errorCode.toString())
    }


}
