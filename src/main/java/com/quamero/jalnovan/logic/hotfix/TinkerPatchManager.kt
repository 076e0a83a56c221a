/*
 * Building an instance wraps the application in a DefaultApplicationLike, registers it with
 * TinkerManager and installs Tinker. patch and cleanPatch ignore their context and delegate to
 * TinkerManager, which works from the path alone.
 */
package com.quamero.jalnovan.logic.hotfix

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.quamero.jalnovan.interface_.IPatchManager
import com.quamero.jalnovan.utils.TinkerManager
import com.tencent.tinker.entry.DefaultApplicationLike
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.tencent.tinker.loader.shareutil.ShareIntentUtil

/**
 * 补丁合成的 Tinker 实现: HotFixManager 查询、下载并校验补丁后交给这里, 由 TinkerManager 合成或清除;
 * 创建时为应用安装 Tinker. 应用本身不是 TinkerApplication, 没有 Tinker 加载器在启动时加载补丁, 所以加载结果
 * 是加载器在没有补丁目录时给的结果.
 */
class TinkerPatchManager(application: Application) : IPatchManager {

    init {
        // The intent gets its load return code before construction, so the ApplicationLike is
        // created with that load result.
        val appLike = DefaultApplicationLike(
            application, ShareConstants.TINKER_ENABLE_ALL, false,
            SystemClock.elapsedRealtime(), System.currentTimeMillis(),
            Intent().also { ShareIntentUtil.setIntentReturnCode(it, ShareConstants.ERROR_LOAD_PATCH_DIRECTORY_NOT_EXIST) }
        )
        // TinkerManager receives the same appLike for both registration and installation.
        TinkerManager.setTinkerApplicationLike(appLike)
        TinkerManager.installTinker(appLike)
    }

    override fun patch(context: Context, path: String) {
        TinkerManager.addPatch(path)
    }

    override fun cleanPatch(context: Context) {
        TinkerManager.cleanPatch()
    }
}
