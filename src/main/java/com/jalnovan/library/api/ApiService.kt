/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; Retrofit turns each method into
 * one POST to a path relative to the client's base URL. Most methods send a session token as the
 * token header, together with a RequestBody the caller builds, and return an RxJava Observable
 * that starts the request only when subscribed. getIdentifyingCode and login send no token header,
 * and login sends its parameters as a form. The oil/, news/ and sugg/ endpoints at the end take a
 * form field map instead and return a Call, which runs on execute or enqueue. Every method hands
 * back the raw ResponseBody, so the caller parses it and closes it.
 */
package com.jalnovan.library.api

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path. A trailing slash,
 * as in app/saveWalletPwd/, stays in the request URL, so the server sees it as a different address
 * from the same path without one. A RequestBody parameter is sent as it is, with its own content
 * type, so no converter is involved. Retrofit refuses an Observable return type when the method is
 * first called unless an RxJava 2 call adapter is registered on the builder. For FieldMap methods,
 * Retrofit URL-encodes each key and value itself and throws IllegalArgumentException if the map,
 * or any key or value in it, is null.
 */
interface ApiService {
    /**
     * 验证码
     */
    @POST("app/getIdentifyingCode")
    fun getIdentifyingCode(@Body body: RequestBody): Observable<ResponseBody>

    /**
     * 司机登录
     */
    @POST("app/login")
    @FormUrlEncoded
    fun login(@FieldMap params: Map<String, String>): Observable<ResponseBody>

    /**
     * 设置钱包密码
     */
    @POST("app/saveWalletPwd/")
    fun saveWalletPwd(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 设置登录密码
     */
    @POST("app/saveLoginPwd/")
    fun saveLoginPwd(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取司机数据
     */
    @POST("app/getWaybillCount")
    fun getWaybillCount(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>


    /**
     * 获取发布的运单列表
     */
    @POST("app/getPublishWaybillList")
    fun getPublishWaybillList(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取带坐标的发布运单列表
     */
    @POST("app/getPublishWaybillListWithPoint")
    fun getPublishWaybillListWithPoint(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 运单抢单
     */
    @POST("app/snatchWaybill")
    fun snatchWaybill(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 申请提现
     */
    @POST("app/withdraw/apply")
    fun apply(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取用户已数据列表
     */
    @POST("app/withdraw/getApplicationList")
    fun getApplicationList(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>


    /**
     * 获取用户未数据列表
     */
    @POST("app/withdraw/getUnApplicationList")
    fun getUnApplicationList(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 根据运单状态来获取列表
     */
    @POST("app/getWaybillListByType")
    fun getWaybillListByType(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取司机信息
     */
    @POST("app/getDriverInfoById")
    fun getDriverInfoById(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 提交司机信息
     */
    @POST("app/saveDriverInfo")
    fun saveDriverInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 删除银行卡
     */
    @POST("app/deleteDriverBandCardInfo")
    fun deleteDriverBandCardInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 删除车牌
     */
    @POST("app/deleteDriverCarInfo")
    fun deleteDriverCarInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 保存银行卡
     */
    @POST("app/saveDriverBandCardInfo")
    fun saveDriverBandCardInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 上传车牌
     */
    @POST("app/saveDriverCarInfo")
    fun saveDriverCarInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取运单信息
     */
    @POST("app/getWaybillInfoById")
    fun getWaybillInfoById(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 运单智能接单
     */
    @POST("app/acceptWaybill")
    fun acceptWaybill(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取认证结果
     */
    @POST("app/alctResult")
    fun alctResult(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取公司信息
     */
    @POST("app/getCompanyInfoById")
    fun getCompanyInfoById(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * Sends the caller's RequestBody unchanged with the token header. The method has no Multipart
     * annotation, so any multipart encoding, including its boundary content type, must already be
     * inside that body.
     */
    @POST("app/uploadImg")
    fun uploadImg(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 同意运单
     */
    @POST("app/beginWaybill")
    fun beginWaybill(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 卸货过磅
     */
    @POST("app/endWaybill")
    fun endWaybill(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 查询司机是否已人脸识别
     */
    @POST("bestsign/selectUDriverIsFaceTest/")
    fun selectUDriverIsFaceTest(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取车型
     */
    @POST("app/consignor/cspsWaybill/carTypes")
    fun carTypes(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 提交投诉内容
     */
    @POST("app/complain/add")
    fun complainAdd(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取投诉列表
     */
    @POST("app/complain/list")
    fun complainList(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 实名认证
     */
    @POST("bestsign/idcardFaceVerify")
    fun idcardFaceVerify(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 司机签约
     */
    @POST("bestsign/addDriverSignInfo")
    fun addDriverSignInfo(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 验证签约
     */
    @POST("bestsign/checkAgreByRowid")
    fun checkAgreByRowid(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>
    /**
     * 获取公司自动签约链接地址
     */
    @POST("bestsign/autoSignAgreToCompanmy")
    fun autoSignAgreToCompanmy(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取司机自动签约连接地址
     */
    @POST("bestsign/autoSignAgre")
    fun autoSignAgre(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 根据签约编号查询签约连接
     */
    @POST("bestsign/selectAgreInfoByRowid")
    fun selectAgreInfoByRowid(@Header("token") token: String, @Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取所用签约
     */
    @POST("bestsign/selectAllArgeByAccount")
    fun selectAllArgeByAccount(@Header("token") token: String,@Body body: RequestBody): Observable<ResponseBody>

    /**
     * 用户评价
     */
    @POST("app/cspswaybill/evaluate")
    fun evaluate(@Header("token") token: String,@Body body: RequestBody): Observable<ResponseBody>

    /**
     * 获取加油站列表支持GPS定位+搜索
     */
    @FormUrlEncoded
    @POST("oil/getStationsByCity/")
    fun getStationAndFuels(@FieldMap params: Map<String, String>?): Call<ResponseBody>

    /**
     * 获取用户金额
     */
    @FormUrlEncoded
    @POST("oil/queryDriverMoney/")
    fun queryDriverMoney(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

    /**
     * 获取加油的付款二维码
     */
    @FormUrlEncoded
    @POST("oil/getPayCode/")
    fun getPayCode(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

    /**
     * 获取新闻信息
     */
    @FormUrlEncoded
    @POST("news/getNewsInfo/")
    fun getNewsInfo(@FieldMap params: Map<String, String>?): Call<ResponseBody>

    /**
     * 获取某一个加油站所有油号
     */
    @FormUrlEncoded
    @POST("oil/getFuelsByPid/")
    fun getFuelsByPid(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

    /**
     * 获取加油的生成的用户意见
     */
    @FormUrlEncoded
    @POST("sugg/addSuggestionInfo")
    fun addSuggestionInfo(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

    /**
     * 上传图片
     */
    @FormUrlEncoded
    @POST("sugg/uploadSuggImg/")
    fun uploadSuggImg(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

    /**
     * 获取用户反应的意见
     */
    @FormUrlEncoded
    @POST("sugg/selectSuggByMobile/")
    fun selectSuggByMobile(@FieldMap params: Map<String?, String?>?): Call<ResponseBody>

}
