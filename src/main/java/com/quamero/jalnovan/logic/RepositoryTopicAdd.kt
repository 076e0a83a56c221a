/*
 * Builds a JSON body from the request map plus an imageList array, logs it, and posts it with the
 * request headers to add a topic, returning the reply as a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.AddPartyForumEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.LogUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

//随笔打卡--添加话题
suspend fun topicAdd(forum: AddPartyForumEntity): Result<ResponseEntity<*>> {
    val entity = forum.entity
    val jsonObject1 = forum.imageList
    val jsonObject=JSONObject(entity.map)
    val jsonArray= JSONArray(jsonObject1)
    // imageList is put in after the map is copied, so it replaces any imageList key the map
    // already held.
    jsonObject.put("imageList",jsonArray)
    LogUtil.d("AddPartyForum",jsonObject.toString())
    val body= jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
    val responseEntity = AppNetWork.topicAdd(entity.headers,body)

    // A null reply fails with the message text "null", since toString on a null msg gives that
    // string.
    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)

}
