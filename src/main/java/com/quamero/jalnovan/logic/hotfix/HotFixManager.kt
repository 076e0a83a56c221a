/*
 * Runs the life of a hot-fix patch: it reuses a patch already downloaded for the current app
 * version, or asks HotfixService for one, downloads it with XUpdate, checks its MD5 against the
 * expected hash and hands the file to the IPatchManager. init must run first, because queryPatch
 * stops early until both the context and the patch manager are set. Repository keeps the state
 * that outlives a run (loaded path, patch uid, version and hash). appInfo gathers device and patch
 * data sent with every query and report. Patch and load outcomes come back through the on*
 * methods, which notify listeners and report to the server.
 */
package com.quamero.jalnovan.logic.hotfix

import android.content.Context
import android.os.Build
import com.quamero.jalnovan.entity.AppInfo
import com.quamero.jalnovan.interface_.IPatchManager
import com.quamero.jalnovan.interface_.PatchListener
import com.quamero.jalnovan.interface_.PatchServerCallback
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.HotfixPatch
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.DeviceHelper
import com.quamero.jalnovan.utils.DigestUtils
import com.quamero.jalnovan.utils.FileUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.service.OnFileDownloadListener
import java.io.File

/**
 * 补丁包修复管理类
 */
object HotFixManager {

    /**
     * Set only by init; checkInit tests whether this and mIPatchManager have been assigned.
     */
    private lateinit var mContext: Context

    private lateinit var mIPatchManager: IPatchManager

    private var TAG = "HotFixManager"

    /**
     * One shared instance serves every query and report; report overwrites its error and result
     * fields each time.
     */
    private var appInfo = AppInfo()

    //补丁加载回调
    private val listeners by lazy { ArrayList<PatchListener>() }

    //补丁合成结果上报errorCode
    private const val PATCH_RESULT_PREFIX = "PatchResult"
    /**
     * Reports join prefix and code with a dash, e.g. PatchResult-S1 for a successful patch.
     */
    private const val PATCH_RESULT_SUCCESS = "S1"
    private const val PATCH_RESULT_ERROR = "E1"

    //补丁加载结果上报errorCode
    private const val LOAD_RESULT_PREFIX = "LoadResult"
    private const val LOAD_RESULT_SUCCESS = "S2"
    private const val LOAD_RESULT_ERROR = "E2"

    fun init(context: Context, actualManager: IPatchManager) {
        // Keeping the application context means this singleton does not hold on to the Context
        // that was passed in.
        this.mContext = context.applicationContext
        this.mIPatchManager = actualManager

        //初始化需要的参数
        this.appInfo.appUid = "YOUR_APP_UID"  //应用唯一标识
        this.appInfo.versionName = APKVersionCodeUtils.getVerName(context)
        this.appInfo.platform = "Android"  //任务平台
        this.appInfo.osVersion = Build.VERSION.RELEASE    //系统版本
        this.appInfo.model = Build.MODEL //型号
        this.appInfo.deviceId = DeviceHelper.getDeviceId(context)
        // Patch uid and version start from the values Repository saved after an earlier query.
        this.appInfo.patchUid = Repository.patchUid
        this.appInfo.patchVersion = Repository.patchVersion

        //检查缓存文件版本号是否过期，删除之前存储的没有用的文件
        checkCacheFile()
    }

    /**
     * Deletes every entry in the external files dir except the one named after the current
     * versionName, e.g. after moving from 1.0 to 1.1 the 1.0 folder is removed.
     */
    private fun checkCacheFile() {
        val appExternalFilesDir = FileUtil.appExternalFilesDir
        val cacheFile = File(appExternalFilesDir!!)
        if (cacheFile.exists()) {
            for (file in cacheFile.listFiles()) {
                if (file.name!=appInfo.versionName) {
                    file.deleteRecursively()
                }
            }
        }
    }

    /**
     * 删除所有版本的缓存补丁文件
     */
    private fun deleteCacheFile() {
        val appExternalFilesDir = FileUtil.appExternalFilesDir
        val cacheFile = File(appExternalFilesDir!!)
        if (cacheFile.exists()) {
            for (file in cacheFile.listFiles()) {
                file.deleteRecursively()
            }
        }
    }

    /**
     * Listeners are only ever added here, and each event reaches them in the order they
     * registered.
     */
    fun setPatchListener(patchListener: PatchListener) {
        listeners.add(patchListener)
    }

    /**
     * 查询补丁包，根据version版本及设备信息
     */
    fun queryPatch() {
        if (!checkInit()) {
            LogUtil.d(TAG, "manager is not init")
            return
        }

        //获取本地缓存，用于已下载但未生效的补丁或补丁已生效的补丁
        val cacheFilePath = getCacheFilePath()
        val patchLoadPath = Repository.patchLoadPath

        // If the recorded loaded patch is the cached file itself, the patch is already running and
        // neither the server nor the patch manager is called.
        if (!patchLoadPath.isNullOrEmpty() && cacheFilePath==patchLoadPath) {
            //若补丁加载成功并且目标补丁本地存在，表示补丁包在正常运行
            LogUtil.d(TAG, "patch is working$patchLoadPath")
            return
        }

        // A cached file matching the hash saved from the last query is patched without asking the
        // server; listeners get onDownloadSuccess as if it had just been downloaded.
        if (!cacheFilePath.isNullOrEmpty() && checkPatch(File(cacheFilePath), Repository.patchHash)) {  //补丁包已下载但未加载的情形
            //存在补丁文件且与拉取补丁时的hash值相符，直接进行加载补丁；否则查询补丁
            listeners.forEach {
                it.onDownloadSuccess(cacheFilePath)
            }

            mIPatchManager?.apply {
                mContext?.let { patch(it, cacheFilePath) }
            }
            return
        }

        // A HotfixPatch result means a patch is available; any other result, null included, is
        // treated as no patch.
        HotfixService.queryPatch(appInfo, object : PatchServerCallback {
            override fun <T> onSuccess(data: T?) {
                if (data is HotfixPatch){
                    //repository中存储拉取补丁的uid和version用于上报
                    data.uid?.let {
                        Repository.patchUid=it
                        appInfo.patchUid=it
                    }

                    data.patchVersion?.let {
                        Repository.patchVersion=it
                        appInfo.patchVersion=it
                    }

                    // Saving the hash lets a later queryPatch skip the server when this file is
                    // already cached.
                    data.fileHash?.let { Repository.patchHash=it }

                    val cacheFilePath = getCacheFilePath()
                    //补丁下载
                    if (!cacheFilePath.isNullOrEmpty()){
                        //本地已存在补丁缓存文件，检查是否为拉取补丁的文件
                        val nowPatchName= cacheFilePath!!.substring(cacheFilePath.indexOf("unknown_version")+"unknown_version".length+1,cacheFilePath.length)
                        if (data.downloadUrl==nowPatchName) {

                            //本地目标补丁文件，检查MD5值是否符合
                            val checkPatch = checkPatch(File(cacheFilePath), data.fileHash)
                            if (checkPatch){   //MD5值符合进行热修复
                                listeners.forEach {
                                    it.onDownloadSuccess(cacheFilePath)
                                }

                                mIPatchManager?.apply {
                                    mContext?.let { patch(it, cacheFilePath) }
                                }
                                return
                            }
                        }

                        // Reached when the cached name differs from downloadUrl or its hash fails;
                        // no download starts and, because of the return, onQuerySuccess is not
                        // sent.
                        listeners.forEach {
                            it.onDownloadFailure(Exception("cache patch's hash is wrong"))
                        }
                        return
                    }

                    //本地无缓存文件，补丁包需要下载
                    data.downloadUrl?.apply {
                        downLoadPatch(this,data.fileHash)
                    }

                } else {
                    //清除之前路径的版本补丁文件
                    deleteCacheFile()
                    //无可用补丁，将之前的补丁加载清空
                    mContext?.apply {
                        mIPatchManager?.cleanPatch(this)
                    }
                }
                //通知客户查询补丁成功
                listeners.forEach {
                    it.onQuerySuccess()
                }
            }

            override fun onFailure(error: Exception) {
                listeners.forEach {
                    it.onQueryFailure(error)
                }
            }

        })
    }

    /**
     * 下载补丁
     */
    private fun downLoadPatch(url: String, hash: String?) {
        //下载到缓存路径，与版本名有关
        val path = FileUtil.appExternalFilesDir+File.separator+appInfo.versionName
        val downloadUrl = PhotoUtils.getPicPreviewUrl(url)
        XUpdate.newBuild(mContext).apkCacheDir(path).build()
            .download(downloadUrl, object : OnFileDownloadListener {
            override fun onStart() {

            }

            override fun onProgress(progress: Float, total: Long) {

            }

            override fun onError(throwable: Throwable) {
                listeners.forEach {
                    it.onDownloadFailure(throwable)
                }
            }

            override fun onCompleted(file: File): Boolean {
                //下载完成后判断hash值
                val checkPatch = checkPatch(file, hash)
                if (checkPatch){
                    //下载完成hash值验证成功，通知
                    listeners.forEach {
                        it.onDownloadSuccess(file.path)
                    }
                }else{
                    listeners.forEach {
                        it.onDownloadFailure(Exception("download patch's hash is wrong"))
                    }
                    return false
                }

                mIPatchManager?.apply {
                    mContext?.let { patch(it, file.path!!) }
                }

                // Both branches return false to XUpdate.
                return false
            }

        })

    }

    /**
     * 结果上报
     */
    private fun report(errorCode: String, errorMsg: String, patchResult: Int,loadReporterResult:Int) {

        appInfo.errorCode = errorCode
        appInfo.errorMsg = errorMsg
        appInfo.patchResult = patchResult
        appInfo.loadReporterResult=loadReporterResult

        HotfixService.patchReport(appInfo, object : PatchServerCallback {
            override fun <T> onSuccess(data: T?) {
                data?.let {
                    LogUtil.d(TAG,data.toString())
                }
            }

            override fun onFailure(error: Exception) {
                LogUtil.d(TAG,error.toString())
            }

        })
    }

    fun onPatchSuccess() {
        listeners.forEach {
            it.onPatchSuccess()
        }
        LogUtil.d(TAG, "onPatchSuccess report")
        // patchResult is 1 only here and loadReporterResult is 1 only in onLoadSuccess; every
        // other report sends 0 for both.
        report("$PATCH_RESULT_PREFIX-$PATCH_RESULT_SUCCESS", PATCH_RESULT_SUCCESS,1,0)

    }

    fun onPatchFailure(error: String?) {
        listeners.forEach {
            it.onPatchFailure(error)
        }
        LogUtil.d(TAG, "onPatchFailure error=$error")
        // The message is E1 followed by the error, e.g. "E1-null" when error is null.
        report("$PATCH_RESULT_PREFIX-$PATCH_RESULT_ERROR", "$PATCH_RESULT_ERROR-$error",0,0)
    }

    fun onLoadSuccess(patch:String) {
        listeners.forEach {
            it.onLoadSuccess()
        }
        LogUtil.d(TAG, "onLoadSuccess patch=$patch")
        // Only the first success is recorded and reported; once patchLoadPath is set, later calls
        // only notify listeners.
        if (!Repository.patchLoadPath.isNullOrEmpty()) {
            return
        }
        Repository.patchLoadPath=patch
        report("$LOAD_RESULT_PREFIX-$LOAD_RESULT_SUCCESS" , LOAD_RESULT_SUCCESS,0,1)
    }

    fun onLoadFailure(error: String?) {
        listeners.forEach {
            it.onLoadFailure(error)
        }
        // A load failure is reported only when a loaded path was recorded earlier; listeners are
        // notified either way.
        if (Repository.patchLoadPath.isNullOrEmpty()) {
            return
        }
        LogUtil.d(TAG, "onLoadFailure error=$error")
        report("$LOAD_RESULT_PREFIX-$LOAD_RESULT_ERROR", LOAD_RESULT_ERROR,0,0)
    }

    private fun checkInit(): Boolean {
        return this::mContext.isInitialized && this::mIPatchManager.isInitialized
    }

    /**
     * 获取缓存补丁文件
     */
    private fun getCacheFilePath(): String? {
        val filePath =
            FileUtil.appExternalFilesDir + File.separator + appInfo.versionName + File.separator + "unknown_version"
        val cacheFile = File(filePath)
        if (cacheFile.exists()) {
            for (file in cacheFile.listFiles()) {
                if (file.name.endsWith(".apk")) {
                    return file.absolutePath
                }
            }
        }
        return null
    }

    /**
     * 检查补丁文件的hash
     */
    private fun checkPatch(patch: File, hash: String?): Boolean {
        // Reads the whole file into memory. An empty file, a null or empty hash, or a hash that
        // differs from the MD5 hex string gives false; the comparison is case-sensitive.
        val fileContent: ByteArray = patch.readBytes()
        if (fileContent.isNotEmpty()) {
            val fileMd5Code = DigestUtils.md5DigestAsHex(fileContent)
            if (hash.isNullOrEmpty()) {
                return false
            }
            if (hash != fileMd5Code) {
                return false
            }
            return true
        }
        return false
    }

}
