/*
 * Asks a patch server whether an update exists for an app and reports patch results back to it.
 * Each call launches a coroutine in the global scope on the main dispatcher. The coroutine first
 * reads a token from Repository; if the token is null or empty, it does nothing and the callback
 * is not invoked. Otherwise it sends a bearer Authorization header through AppNetWork and passes
 * the outcome to PatchServerCallback.
 */
package com.quamero.jalnovan.logic.hotfix

import com.google.gson.Gson
import com.quamero.jalnovan.entity.AppInfo
import com.quamero.jalnovan.interface_.PatchServerCallback
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 *  补丁查询
 */
object HotfixService {

    private const val TAG = "HotfixService"
    /**
     * Work resumes on the main thread after each suspend call, so the callbacks run there.
     */
    private val defaultDispatcher: CoroutineDispatcher by lazy { Dispatchers.Main }
    /**
     * GlobalScope has no lifecycle, so a launched request keeps running after its caller is gone.
     */
    private val externalScope: CoroutineScope by lazy { GlobalScope }

    /**
     * 查询补丁
     */
    fun queryPatch(appInfo: AppInfo, patchCallback: PatchServerCallback) {
        externalScope.launch(defaultDispatcher) {
            val token= Repository.getToken()
            if (token.isNullOrEmpty()){
            }else{
                val headerMap= mapOf(
                    "Authorization" to "bearer $token"
                )
                // If appUid or versionName is null, toString() sends the literal text "null".
                val queryMap= mapOf(
                    "appUid" to appInfo.appUid.toString(),
                    "versionName" to appInfo.versionName.toString()
                )
              val responseB=  AppNetWork.queryPatch(headerMap,queryMap)
                LogUtil.d(TAG,responseB.toString())
                // Success needs a non-null response with code 0; any other code goes to onFailure.
                if (responseB!=null&&responseB.code==0){
                    patchCallback.onSuccess(responseB.data)
                }else{
                    patchCallback.onFailure(NullPointerException("response body data is null"))
                }
            }

        }

    }


    fun patchReport(appInfo: AppInfo, patchCallback: PatchServerCallback) {
        externalScope.launch(defaultDispatcher) {
            val token= Repository.getToken()
            if (token.isNullOrEmpty()){
            }else{
                val headerMap= mapOf(
                    "Authorization" to "bearer $token"
                )
                // Gson serializes the whole AppInfo as the JSON request body.
                val jsonStr=Gson().toJson(appInfo)
                val requestBody=jsonStr.toRequestBody("application/json".toMediaTypeOrNull())

               val responseB= AppNetWork.patchReport(headerMap,requestBody)
                LogUtil.d(TAG,responseB.toString())
                // When the code is 0 the callback is not notified; only a failure reaches it, with
                // the server's msg as the exception message.
                if (responseB!=null&&responseB.code==0){

                }else{
                    patchCallback.onFailure(NullPointerException(responseB?.msg))
                }
            }

        }

    }

}
