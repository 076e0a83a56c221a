/*
 * Declares the HTTP endpoints of the driver client as one Retrofit service interface. The groups
 * cover login and token refresh, driver and vehicle data, waybill grabbing and execution, file
 * uploads, messages, party forum and activities, points, withdrawals, bank cards and contracts.
 * Retrofit builds the implementation from the annotations, so a method only returns a Call and
 * nothing is sent until the caller runs execute or enqueue on it. Almost every method takes a
 * header map per call, and most replies come wrapped in ResponseEntity with a payload type chosen
 * per endpoint. Each endpoint picks its own input form: path templates, query maps, form fields,
 * multipart parts or raw bodies.
 */
package com.quamero.jalnovan.logic.network

import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.BankNameEntity
import com.quamero.jalnovan.entity.BiddingRecordEntity
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.entity.FuelsEntity
import com.quamero.jalnovan.entity.OftenLineEntity
import com.quamero.jalnovan.entity.TaskWaybillRemindVo
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.entity.UTaskPlan
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.logic.model.ActionRecord
import com.quamero.jalnovan.logic.model.AgreRecords
import com.quamero.jalnovan.logic.model.AlctEntity
import com.quamero.jalnovan.logic.model.AppActionRes
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.AppMsgRecord
import com.quamero.jalnovan.logic.model.AppPushRecords
import com.quamero.jalnovan.logic.model.BusinessLicenseResult
import com.quamero.jalnovan.logic.model.CompanyIdEntity
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity
import com.quamero.jalnovan.logic.model.CompanyIntroduceList
import com.quamero.jalnovan.logic.model.ContainerEntity
import com.quamero.jalnovan.logic.model.CovidHealthResult
import com.quamero.jalnovan.logic.model.CovidValidResult
import com.quamero.jalnovan.logic.model.DeductRecords
import com.quamero.jalnovan.logic.model.FaceSign
import com.quamero.jalnovan.logic.model.FeedbackList
import com.quamero.jalnovan.logic.model.FrontMoneyBillRecord
import com.quamero.jalnovan.logic.model.HelperRecord
import com.quamero.jalnovan.logic.model.HotfixPatch
import com.quamero.jalnovan.logic.model.IntegralExchangeList
import com.quamero.jalnovan.logic.model.IntegralGiftList
import com.quamero.jalnovan.logic.model.IntegralRank
import com.quamero.jalnovan.logic.model.IntegralRrcordList
import com.quamero.jalnovan.logic.model.IntroduceRuleList
import com.quamero.jalnovan.logic.model.LoginResponse
import com.quamero.jalnovan.logic.model.ManualSignUrl
import com.quamero.jalnovan.logic.model.MonthResVo
import com.quamero.jalnovan.logic.model.NotWithdrawnRecord
import com.quamero.jalnovan.logic.model.NucleinResult
import com.quamero.jalnovan.logic.model.OilRecord
import com.quamero.jalnovan.logic.model.PacesetterList
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.logic.model.PartyForumData
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.PartyMsgEntity
import com.quamero.jalnovan.logic.model.PartyMsgList
import com.quamero.jalnovan.logic.model.PartyUser
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.Records
import com.quamero.jalnovan.logic.model.RepliesListEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.SuggRecord
import com.quamero.jalnovan.logic.model.TaskRecords
import com.quamero.jalnovan.logic.model.TaskWaybillRemind
import com.quamero.jalnovan.logic.model.TopMsg
import com.quamero.jalnovan.logic.model.TopicCount
import com.quamero.jalnovan.logic.model.TotalRes
import com.quamero.jalnovan.logic.model.TransportLicenseResult
import com.quamero.jalnovan.logic.model.UpLoadImgResponse
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.logic.model.UrgentRes
import com.quamero.jalnovan.logic.model.UserIntegralEntity
import com.quamero.jalnovan.logic.model.WaybillCount
import com.quamero.jalnovan.logic.model.WaybillOther
import com.quamero.jalnovan.logic.model.WaybillYearVo
import com.quamero.jalnovan.logic.model.WithdrawnRecord

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Each method maps to one request whose relative path is resolved against the base URL given to
 * the Retrofit builder. The path "/driver/driver/userImg" begins with a slash, so it resolves from
 * the host root rather than under any path segment of that base URL. Headers enter only through
 * the headerMap argument. The four methods without one (getPicInfo, reg, getLock and crashinfo)
 * therefore carry no per-call headers. Retrofit checks annotation combinations when a method is
 * first used and throws IllegalArgumentException on a bad one, such as FieldMap without
 * FormUrlEncoded or Part without Multipart. A returned Call can be executed once; use clone() to
 * retry.
 */
interface AppApiService {

    /**
     * The fixed query grant_type=password stays in the URL. FormUrlEncoded turns fieldMap into an
     * application/x-www-form-urlencoded body, one name=value pair per entry, so those values
     * travel in the body and not in the query string. Retrofit rejects a null key or value in a
     * FieldMap with IllegalArgumentException, though Kotlin's non-null Map type already rules
     * those out. Unlike most calls here, the result is LoginResponse itself, not a ResponseEntity
     * wrapper, so code that reads the common wrapper does not apply to it. refreshToken posts to
     * the same path with another grant type and hands back a raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("auth/oauth/token?grant_type=password")
    fun login(
        @HeaderMap headerMap: Map<String, String>,
        @FieldMap fieldMap: Map<String, String>
    ): Call<LoginResponse>

    /**
     *短信登录
     *
     */
    @POST("auth/mobile/token/sms{mobile}{code}&grant_type=mobile")
    fun smsLogin(
        @HeaderMap headerMap: Map<String, String>,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
    ): Call<LoginResponse>

    /**
     * Returns the raw ResponseBody, so the caller receives the file bytes and content type without
     * any conversion. Under OkHttp's rules that body must be read fully or closed, or its
     * connection is not given back to the pool. The path argument becomes one URL-encoded query
     * parameter; for example the value "x" gives file/file/download?path=x. There is no header map
     * here, so only headers added elsewhere in the client, if any, go out with the request. The
     * other file/ endpoints below all take a header map and return an UpLoadImgResponse wrapper
     * instead of raw bytes.
     */
    @GET("file/file/download")
    fun getPicInfo(@Query("path") path: String): Call<ResponseBody>


    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("auth/oauth/token?grant_type=refresh_token")
    fun refreshToken(
        @HeaderMap headerMap: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): Call<ResponseBody>

    /**
     * 获取登录验证码
     */
    @GET("driver/driver/getLoginSmsCode")
    fun getLoginSmsCode(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 获取司机验证码
     * */
    @GET("driver/driver/getDriverCode")
    fun getDriverCode(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 司机注册
     */
    @POST("driver/driver/register")
    fun register(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 司机注册
     */
    @POST("driver/driver/reg")
    fun reg(@Body body: RequestBody): Call<ResponseEntity<String>>

    /**
     * 订单司机抢单
     */
    @GET("driver/waybill/grab")
    fun getWaybillStrive(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<Records>>

    /**
     * 用户信息
     */
    @GET("driver/driver/my")
    fun getUserInfo(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<UDriver>>

    /**
     * 获取车辆信息
     * */
    @GET("driver/users/getCar")
    fun getCarInfo(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<CarInfo>>

    /**
     * 获取车辆信息
     */
    @GET("driver/vehicle/mycars")
    fun getMyCars(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<CarInfo>>>

    /**
     * 新增车辆
     */
    @POST("driver/vehicle/addNewCar")
    fun addNewCar(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 更新车辆信息
     * */
    @POST("driver/vehicle/updateCarinfo")
    fun updateCarinfo(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 删除车辆信息
     * */
    @POST("driver/vehicle/deleteCarinfo")
    fun deleteCarinfo(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 心跳包
     *
     */
    @POST("thirdparty/lmg/driverHa")
    fun driverHeart(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 司机订单接口
     * */
    @GET("driver/waybill/list")
    fun getWaybillInfo(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<Records>>
    /**
     * 司机订单接口类型统计
     * */
    @GET("driver/waybill/count")
    fun getWaybillCount(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<WaybillCount>>

    /**
     * 获取签约信息
     * */
    @POST("driver/waybill/getFaceSign")
    fun getFaceSign(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<FaceSign>>

    /**
     * 图片上传
     * */
    @POST("driver/waybill/upLoadOrderImg")
    fun upLoadOrderImg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 图片上传(分类)
     * */
    @POST("driver/waybill/upLoadOrderTypeImg")
    fun upLoadOrderTypeImg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 资源订单详情
     * */
    @GET("driver/waybill/sourceDetail")
    fun sourceDetail(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<UWaybill>>

    /**
     * 司机上传姓名接口
     * */
    @POST("/driver/driver/userImg")
    fun userImg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 用户修改密码
     * */
    @POST("driver/users/updateUserPwd")
    fun updateUserPwd(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 用户修改提现密码
     * */
    @POST("driver/users/updatePursePwd")
    fun updatePursePwd(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 绑定集装箱
     * */
    @GET("driver/container/bind")
    fun containerBind(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<List<ContainerEntity>>>

    /**
     * 订单司机接单
     * */
    @POST("driver/waybill/takers")
    fun takeWaybill(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 订单司机指派接单
     * */
    @POST("driver/waybill/distribution")
    fun distributionWaybill(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 司机端确认签约
     * */
    @POST("driver/waybill/saveFaceSign")
    fun saveFaceSign(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 获取看板数据（司机端）
     * */
    @GET("driver/waybill/system")
    fun waybillSystem(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 检查司机所属企业有无可抢的订单
     * */
    @GET("driver/waybill/checkDriverModifyUnit")
    fun checkDriverModifyUnit(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     *司机改派修改企业
     * */
    @POST("driver/waybill/modifyUnit")
    fun modifyUnit(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     *获取登录锁验证码
     * */
    @GET("driver/users/getLock")
    fun getLock(
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     *账号冻结登录后不退出
     * */
    @POST("driver/users/lock")
    fun usersLock(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 检查司机是否正确执行该订单并不是误点
     * */
    @GET("driver/waybill/waybillLocationChange")
    fun waybillLocationChange(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     *判断司机能否执行订单
     * */
    @POST("driver/users/expire")
    fun checkDriverCert(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     *检验司机是否有司机端订单在履行中
     * */
    @GET("driver/waybill/inProgress")
    fun inProgress(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     *检验司机车辆能否执行订单
     * */
    @GET("driver/waybill/payRes")
    fun checkDriverPayRes(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     *检验车主付款情况
     * */
    @GET("driver/waybill/ownerPayRes")
    fun checkOwnerPayRes(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     * 获取司机账车关联信息
     * */
    @POST("driver/users/getTransCard")
    fun transCard(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<TransportLicenseResult>>

    /**
     * 获取经营许可证信息
     * */
    @POST("driver/users/getUscc")
    fun uscc(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<BusinessLicenseResult>>

    /**
     * 实名认证
     * */
    @POST("driver/users/editUser")
    fun realnameAuth(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 查询实名认证
     * */
    @GET("driver/users/getUser")
    fun realname(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<UDriver>>


    /**
     * 上传图片
     * */
    @Multipart
    @POST("file/file/upFile")
    fun upLoadCommonImg(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
    ): Call<ResponseEntity<UpLoadImgResponse>>


    /**
     * 提取派单图片
     * */
    @FormUrlEncoded
    @POST("file/customize/order")
    fun orderImg(
        @HeaderMap headerMap: Map<String, String>,
        @FieldMap map: Map<String, String>,
    ): Call<ResponseEntity<UpLoadImgResponse>>

    /**
     * 提取签车图片
     * */
    @Multipart
    @POST("file/customize/pickup")
    fun pickupImg(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
        @QueryMap map: Map<String, String>,
    ): Call<ResponseEntity<UpLoadImgResponse>>

    /**
     * 提取人形识别图片
     * */
    @Multipart
    @POST("file/customize/user")
    fun upLoadUserImg(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
    ): Call<ResponseEntity<UpLoadImgResponse>>

    /**
     * 更新上货图片
     * */
    @POST("driver/waybill/updatePickupImg")
    fun updatePickupImg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     * 更新上货磅单图片
     * */
    @POST("driver/waybill/updatePickupPundWeighImg")
    fun updatePickupPundWeighImg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>,
    ): Call<ResponseEntity<String>>


    /**
     * 获取资源单详情
     * */
    @GET("driver/waybill/getWaybill")
    fun getWaybill(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<UWaybill>>

    /**
     * 司机可接服务商
     *
     * */
    @GET("driver/waybill/electronicPod")
    fun getElectronicPod(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<CompanyIdEntity>>>

    /**
     * 获取帮助中心信息
     * */
    @GET("driver/helperdoc/list")
    fun helperList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<HelperRecord>>


    /**
     * 增加意见反馈
     * */
    @POST("driver/sugg/add")
    fun suggAdd(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 意见反馈列表
     * */
    @GET("driver/sugg/list")
    fun suggList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<SuggRecord>>

    /**
     * 查询当前是否有待审核的修改信息
     * */
    @GET("driver/driver/checkUser")
    fun checkUser(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 司机补录（提交单号）
     */
    @POST("driver/waybill/submitOpenApi")
    fun submitOpenApi(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * A POST whose inputs all travel in the URL query string, because QueryMap carries them and
     * there is no body annotation. Retrofit therefore sends a zero-length body. Entries are
     * appended in the map's iteration order; a map built as a=1 then b=2 yields
     * driver/waybill/driverEvalhz?a=1&b=2, and a LinkedHashMap keeps that order. Keys and values
     * are URL-encoded by Retrofit, so callers pass them unencoded. The payload is the common
     * wrapper with a String inside, like most write calls in this interface, so success or failure
     * has to be read from that wrapper.
     */
    @POST("driver/waybill/driverEvalhz")
    fun waybillEval(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * Takes no query, path, field or body input. From one call to the next the request differs
     * only in its headers, so whatever identifies the request must come from the header map the
     * caller passes. The reply is a ResponseEntity with a String payload. Any structure inside
     * that string is for the caller to parse, since no typed model is declared. Sibling calls
     * under driver/users, such as getLock, usersLock and checkDriverCert, also return plain string
     * payloads. Because a Retrofit Call runs only once, polling this endpoint repeatedly needs a
     * new Call or a clone() each time.
     */
    @GET("driver/users/validCode")
    fun validCode(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     *版本更新
     */
    @GET("driver/version/check")
    fun versionCheck(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap map: Map<String, String>
    ): Call<ResponseEntity<UpdateInfo>>

    /**
     *司机意见反馈修改
     */
    @POST("driver/sugg/update")
    fun suggUpdate(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *获取客服电话
     */
    @GET("driver/users/getServicePhone")
    fun getServicePhone(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<UrgentRes>>

    /**
     *司机运抵确认
     */
    @POST("driver/waybill/served")
    fun servedWaybill(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *司机任务计划
     */
    @GET("hykccompany/utaskplan/page")
    fun taskPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<TaskRecords>>

    /**
     *司机任务计划详情
     */
    @GET("hykccompany/utaskplan/{id}")
    fun taskDetails(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") params: String
    ): Call<ResponseEntity<UTaskPlan>>

    /**
     *司机开启抢单任务
     */
    @POST("hykccompany/waybillstriveinfo/saveBydriver")
    fun saveBydriver(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     *抢单指定信息查询，不为空说明司机被指定抢单
     */
    @POST("hykccompany/open/appointWaybill")
    fun appointWaybill(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<TaskWaybillRemind>>

    /**
     *获取支付宝付款订单信息
     */
    @GET("hykccompany/alipay/getFrontMoneyOrder/{waybillId}")
    fun getFrontMoneyOrder(
        @HeaderMap headerMap: Map<String, String>,
        @Path("waybillId") id: String
    ): Call<ResponseEntity<String>>

    /**
     *保存支付宝付款接口返回的信息
     */
    @POST("hykccompany/alipay/saveAliPayResult")
    fun saveAliPayResult(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     *竞价历史记录
     */
    @GET("hykccompany/waybillstriveinfo/getListBydriverId")
    fun getListBydriverId(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<List<BiddingRecordEntity>>>

    /**
     *删除竞价历史记录
     */
    @DELETE("hykccompany/waybillstriveinfo/delete/{id}")
    fun biddingRecordDelById(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String
    ): Call<ResponseEntity<String>>

    /**
     *党建消息列表
     */
    @GET("driver/party/messageList")
    fun messageList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<PartyMsgList>>

    /**
     *党建统计
     */
    @GET("driver/party/count")
    fun partyCount(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<TopicCount>>

    /**
     *党建
     */
    @GET("driver/party/check")
    fun partyCheck(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<PartyUserVerify>>

    /**
     *党建
     */
    @POST("driver/party/regCode")
    fun partyRegCode(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @POST("driver/party/reg")
    fun partyReg(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @GET("driver/party/messageGet")
    fun messageGet(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<PartyMsgEntity>>

    /**
     *params：topicType 话题类型 hotnew、my、like
     *describe：党建
     */
    @GET("driver/party/topicList")
    fun topicList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<PartyForumData>>

    /**
     *党建
     */
    @GET("driver/party/topicUser")
    fun topicUser(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<PartyForumData>>

    /**
     *党建
     */
    @GET("driver/party/pacesetter")
    fun getPacesetter(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<PacesetterList>>

    /**
     *党建
     */
    @GET("driver/partysugg/page/current")
    fun partysuggList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<FeedbackList>>

    /**
     *党建
     */
    @POST("driver/partysugg")
    fun addPartySugg(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @GET("driver/partysugg/{id}")
    fun getPartySuggById(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String,
    ): Call<ResponseEntity<PartyFeedback>>

    /**
     *党建
     */
    @DELETE("driver/partysugg/{id}")
    fun deletePartySuggById(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @POST("driver/party/messageDel")
    fun messageDel(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @POST("driver/party/topicAdd")
    fun topicAdd(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @POST("driver/party/topicDel")
    fun topicDel(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建
     */
    @POST("driver/party/topicLike")
    fun topicLike(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<Boolean>>

    /**
     *党建
     */
    @GET("driver/party/topicGet")
    fun topicGet(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<PartyForumEntity>>

    /**
     *党建
     */
    @GET("driver/party/report/info")
    fun getPartyReg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<PartyUser>>

    /**
     *党建
     */
    @POST("driver/party/repliesDel")
    fun repliesDel(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建回复
     */
    @POST("driver/party/repliesAdd")
    fun repliesAdd(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody,
    ): Call<ResponseEntity<String>>

    /**
     *党建回复列表，不传msgIsRead参数或者为0时返回回复列表，为1时返回已阅列表
     */
    @GET("driver/party/repliesList")
    fun repliesList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<RepliesListEntity>>

    /**
     *党员管理查询网点信息
     */
    @GET("driver/app/tpartyactivities/getCompany/{id}")
    fun getCompanyIntroduceById(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String
    ): Call<ResponseEntity<CompanyIntroduceEntity>>

    /**
     * The id argument replaces the {activityId} segment; for example "42" gives
     * score/app/tpartyactivities/getActivitiesNum/42. Retrofit encodes the value as a path segment
     * and throws IllegalArgumentException if it is "." or "..". The payload is an Int inside
     * ResponseEntity, the only Int-typed payload in this interface. This endpoint sits under
     * score/ together with completeActivities, tpartyactivities and getInfoById.
     * getCompanyIntroduceById and getTPartyCompanyPage use the same tpartyactivities segment but
     * under driver/app, so the two groups can be served from different places behind the same base
     * URL.
     */
    @GET("score/app/tpartyactivities/getActivitiesNum/{activityId}")
    fun getActivitiesNum(
        @HeaderMap headerMap: Map<String, String>,
        @Path("activityId") id: String
    ): Call<ResponseEntity<Int>>

    /**
     *完成活动
     */
    @GET("score/app/tpartyactivities/completeActivities/{activityId}")
    fun completeActivities(
        @HeaderMap headerMap: Map<String, String>,
        @Path("activityId") id: String
    ): Call<ResponseEntity<String>>

    /**
     *活动列表
     */
    @GET("score/app/tpartyactivities/page")
    fun tpartyactivities(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<ActionRecord>>

    /**
     *活动详情
     */
    @GET("score/app/tpartyactivities/getInfo/{id}")
    fun getInfoById(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String
    ): Call<ResponseEntity<PartActionEntity>>

    /**
     * Paged company listing: paging and filter keys go into the query map, and the result is a
     * CompanyIntroduceList. It shares the driver/app/tpartyactivities prefix with
     * getCompanyIntroduceById, which fetches a single CompanyIntroduceEntity by an id placed in
     * the path. The activity endpoints with the same segment name live under score/ instead. Query
     * keys and values are URL-encoded by Retrofit and appended in the map's iteration order. An
     * empty map produces a bare URL with no query string, and the reply to that case is decided by
     * the server, not here.
     */
    @GET("driver/app/tpartyactivities/getTPartyCompanyPage")
    fun getTPartyCompanyPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<CompanyIntroduceList>>

    /**
     *app 推送通用接口
     */
    @GET("driver/appPush/info")
    fun queryPushInfo(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<AppCommonPushRes>>

    /**
     *获取app推送详情
     */
    @GET("driver/appPush/details")
    fun queryAppPushDetails(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<AppCommonPushRes>>

    /**
     *活动策划内容
     */
    @GET("driver/activity/info")
    fun queryActionInfo(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<AppActionRes>>

    /**
     *获取app推送记录
     */
    @GET("driver/appPush/page")
    fun appPushPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<AppPushRecords>>

    /**
     *修复补丁查询接口
     */
    @GET("driver/hotfix/query")
    fun queryPatch(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<HotfixPatch>>


    /**
     *修复补丁上报接口
     */
    @POST("driver/hotfix/report")
    fun patchReport(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     *获取支付码
     */
    @GET("driver/nucarf/payCode")
    fun payCode(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     *查询司机余额
     */
    @GET("driver/nucarf/driverBalance")
    fun driverBalance(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<Double>>

    /**
     *查询油品
     */
    @POST("driver/nucarf/findFuels")
    fun findFuels(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<List<FuelsEntity>>>

    /**
     *查询加油站
     */
    @POST("driver/nucarf/findStation")
    fun findStation(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<OilRecord>>

    /**
     * Fetches a list of AlctEntity, with only the caller's headers as input. getAccountByCode
     * returns a single AlctEntity chosen by query parameters, so the two differ in both input and
     * payload shape. The list arrives inside ResponseEntity, and an empty list and a missing
     * payload are separate cases for the caller to handle. The driver/alct prefix is also used by
     * getUploadImgFaileList, which returns UWaybill records rather than accounts. The
     * alctConfirmInvoice and updateAlctMsg calls use driver/account and driver/waybill paths
     * instead.
     */
    @GET("driver/alct/accounts")
    fun alctAccounts(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<AlctEntity>>>

    /**
     * Paged list of FrontMoneyBillRecord, taking its filters and page values only through the
     * query map. It is served under hykccompany/ like two related calls. getFrontMoneyOrder puts a
     * waybill id into its path and returns a String. saveAliPayResult posts a body built by the
     * caller. Because this is a GET with no body, every filter and page value must be a string in
     * the map, so numbers are converted by the caller; for example page 1 goes in as "1". Other
     * paged lists in this interface follow the same query-map pattern.
     */
    @GET("hykccompany/bill/userFrontMoneyPage")
    fun userFrontMoneyPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<FrontMoneyBillRecord>>

    /**
     *上报崩溃信息
     */
    @POST("driver/crashinfo/add")
    fun crashinfo(
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *常跑线路接口
     */
    @GET("driver/ofterline/list")
    fun findLines(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<List<OftenLineEntity>>>

    /**
     * A GET whose selector goes through the query map, returning one AlctEntity instead of the
     * list that alctAccounts returns. With an empty map the URL is just
     * driver/alct/getAccountByCode with no query string. Keys and values are URL-encoded, so a
     * value containing a space or an ampersand is escaped and cannot split into a second
     * parameter. The trailing comma after the last parameter is allowed by Kotlin and changes
     * nothing. Like the other lookups here, it reports its result through ResponseEntity and not
     * through a bare model.
     */
    @GET("driver/alct/getAccountByCode")
    fun getAccountByCode(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<AlctEntity>>

    /**
     *最新系统消息
     */
    @GET("driver/message/last")
    fun sysMsgLast(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<TopMsg>>

    /**
     *消息列表
     */
    @GET("driver/message/driver")
    fun driverMsg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<AppMsgRecord>>

    /**
     *消息详情-消息已读
     */
    @POST("driver/message/update")
    fun updateMsg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *删除消息
     */
    @POST("driver/message/delete")
    fun delMsg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     * A POST with headers only. There is no query, field or body annotation, so Retrofit sends a
     * zero-length body, and the outcome comes back as a ResponseEntity with a String payload. It
     * sits under driver/account together with the withdrawal and statistics endpoints:
     * withdrawValid, withdraw, daitixian, yitixian, driverAccount, waybillMonthRes, waybillYearRes
     * and waybillTotal. Since the call takes no arguments, every invocation builds an identical
     * request apart from its headers. A retry still needs a fresh Call or clone(), because each
     * Call executes at most once.
     */
    @POST("driver/account/alctConfirmInvoice")
    fun alctConfirmInvoice(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *按月统计运单
     */
    @GET("driver/account/waybillMonth")
    fun waybillMonthRes(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<MonthResVo>>

    /**
     *按年统计运单
     */
    @GET("driver/account/waybillYear")
    fun waybillYearRes(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<WaybillYearVo>>

    /**
     *运单总计
     */
    @GET("driver/account/waybillTotal")
    fun waybillTotal(
        @HeaderMap headerMap: Map<String, String>,
    ): Call<ResponseEntity<TotalRes>>

    /**
     *添加新车辆
     */
    @POST("driver/users/addCar")
    fun addCar(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *提现校验
     */
    @POST("driver/account/valid")
    fun withdrawValid(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<Boolean>>

    /**
     *提现操作
     */
    @POST("driver/account/withdraw")
    fun withdraw(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *待提现记录
     */
    @POST("driver/account/daitixian")
    fun daitixian(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<NotWithdrawnRecord>>

    /**
     *已提现记录
     */
    @POST("driver/account/yitixian")
    fun yitixian(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<WithdrawnRecord>>


    /**
     *司机账户余额
     */
    @POST("driver/account/driverAccount")
    fun driverAccount(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<Double>>

    /**
     *合同列表
     */
    @POST("driver/contract/list")
    fun contractList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<AgreRecords>>

    /**
     *手动签署扣款协议
     */
    @GET("driver/deduct/manualSignDeduct")
    fun manualSign(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<ManualSignUrl>>

    /**
     *查询合同预览地址
     */
    @POST("driver/contract/preview")
    fun contractPreview(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *客户扣款记录
     */
    @GET("driver/deduct/page")
    fun deductPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<DeductRecords>>

    /**
     *查询合同预览的地址
     */
    @GET("driver/deduct/contractPreview")
    fun deductContractPreview(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<String>>

    /**
     *上传健康码
     */
    @Multipart
    @POST("driver/covid/health")
    fun covidHealth(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<CovidHealthResult>>

    /**
     *上传核酸
     */
    @Multipart
    @POST("driver/covid/nucleic")
    fun covidNuclein(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<NucleinResult>>

    /**
     *核酸健康码有效期
     */
    @GET("driver/covid/valid")
    fun healthyValid(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>,
    ): Call<ResponseEntity<CovidValidResult>>

    /**
     * 添加支付宝账户
     */
    @POST("driver/bankcard/addAlipayAccount")
    fun addAlipayAccount(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 添加银行卡
     */
    @POST("driver/bankcard/addCard")
    fun addCard(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 删除银行卡
     */
    @POST("driver/bankcard/delCard")
    fun delCard(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 银行列表
     */
    @GET("driver/bankcard/allBank")
    fun allBank(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<BankNameEntity>>>

    /**
     * 我的银行卡
     */
    @GET("driver/bankcard/myCards")
    fun bankCard(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<BankCardEntity>>>

    /**
     * A query-parameter POST under hykccompany/uwaybillstrive. Its payload type,
     * TaskWaybillRemindVo, comes from the entity package. appointWaybill, which posts a
     * RequestBody under hykccompany/open, returns TaskWaybillRemind from the model package, so the
     * two are declared as separate types and decoded separately. Related bidding calls use a
     * different segment, waybillstriveinfo: saveBydriver, getListBydriverId, and
     * biddingRecordDelById, which uses DELETE with a path id. Parameters go into the URL query,
     * and Retrofit sends a zero-length body.
     */
    @POST("hykccompany/uwaybillstrive/addwaybillStrive")
    fun addwaybillStrive(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<TaskWaybillRemindVo>>

    /**
     * 车辆查询
     */
    @GET("driver/users/carSearch")
    fun carSearch(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<CarInfo>>

    /**
     * The body is sent exactly as the caller built it, including its media type, which becomes the
     * Content-Type. Retrofit applies no converter to a raw RequestBody parameter, so the encoding
     * must be chosen when the body is constructed. The call shares the hykccompany/uwaybillother
     * prefix with uwaybillOtherList, which reads the List of WaybillOther entries for one waybill
     * id. The result is the common String wrapper, like the other write calls here that take a
     * RequestBody, such as modifyUnit, usersLock and getMixcomNum.
     */
    @POST("hykccompany/uwaybillother/driverAgree")
    fun driverAgree(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 电子回单
     */
    @POST("driver/waybill/ereceipt")
    fun ereceipt(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 司机联系车主的隐私号码
     */
    @POST("hykccompany/matchmakingMixcom/driverToOwnerAxDail")
    fun getMixcomNum(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 图片上传失败的运单列表
     */
    @GET("driver/alct/getUploadImgFaileList")
    fun getUploadImgFaileList(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<List<UWaybill>>>

    /**
     * 是否已人脸签约
     */
    @POST("driver/waybill/isFaceSign")
    fun isFaceSign(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<Boolean>>

    /**
     * 上传定位点
     */
    @POST("driver/point/upload")
    fun pointUpload(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 积分收入
     */
    @PUT("driver/scoreaccount/income")
    fun scoreIncome(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * 积分排行
     */
    @GET("driver/scoreaccount/income/sum/top")
    fun scoreIncomeSum(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<List<IntegralRank>>>

    /**
     * 积分规则
     */
    @GET("driver/tscorerule/page")
    fun scoreRulePage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<IntroduceRuleList>>

    /**
     * 当前用户积分
     */
    @GET("driver/scoreaccount/current")
    fun scoreaccount(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<UserIntegralEntity>>

    /**
     * 积分变动记录
     */
    @GET("driver/scorechange/page/current")
    fun scorechange(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<IntegralRrcordList>>

    /**
     * 积分礼品
     */
    @GET("driver/scoregift/page")
    fun scoregift(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<IntegralGiftList>>

    /**
     * 积分兑换
     */
    @POST("driver/scoreorder")
    fun scoreorder(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: RequestBody
    ): Call<ResponseEntity<String>>

    /**
     * 积分兑换记录
     */
    @GET("driver/scoreorder/page/current")
    fun scoreorderPage(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<IntegralExchangeList>>

    /**
     * 签到积分
     */
    @GET("driver/scoreaccount/report/income")
    fun signInScoreIncome(
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * A multipart upload to file/customize/car. The file part is sent as the caller built it; its
     * form name and filename are set when creating the MultipartBody.Part, because a part of that
     * type must have no name in its annotation. The params map does not become form parts: it is
     * appended to the URL query, so one entry k=v adds ?k=v. The reply is an UpLoadImgResponse,
     * the same type returned by orderImg, pickupImg, upLoadUserImg, upLoadSuggImg and
     * upLoadCommonImg. Of these, pickupImg, covidHealth and covidNuclein also pair a file part
     * with a query map.
     */
    @Multipart
    @POST("file/customize/car")
    fun upLoadRzImg(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<UpLoadImgResponse>>

    /**
     * 上传意见反馈图片
     */
    @Multipart
    @POST("file/customize/sugg")
    fun upLoadSuggImg(
        @HeaderMap headerMap: Map<String, String>,
        @Part file: MultipartBody.Part
    ): Call<ResponseEntity<UpLoadImgResponse>>

    /**
     * A query-parameter POST to driver/waybill/alctStatus. All inputs ride in the URL, and
     * Retrofit sends a zero-length body. The result is the common String wrapper. It sits with the
     * other driver/waybill write calls that take query maps, such as takeWaybill, servedWaybill
     * and ereceipt, and is encoded the same way. Entries are URL-encoded and appended in the map's
     * iteration order, so callers pass raw values. An empty map sends the bare path with no query
     * string at all.
     */
    @POST("driver/waybill/alctStatus")
    fun updateAlctMsg(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<String>>

    /**
     * The waybillId argument fills the {waybillId} segment; for example "1001" gives
     * hykccompany/uwaybillother/list/1001. getFrontMoneyOrder uses a path parameter with the same
     * name. Retrofit encodes the value as a path segment and throws IllegalArgumentException if it
     * is "." or "..". The payload is a List of WaybillOther inside ResponseEntity. driverAgree,
     * under the same uwaybillother prefix, posts a caller-built body and returns a String payload.
     */
    @GET("hykccompany/uwaybillother/list/{waybillId}")
    fun uwaybillOtherList(
        @HeaderMap headerMap: Map<String, String>,
        @Path("waybillId") waybillId: String
    ): Call<ResponseEntity<List<WaybillOther>>>

    /**
     * A query-parameter POST under driver/waybill that returns a WlhyAccount inside
     * ResponseEntity; no other method in this interface uses that payload type. Like the other
     * POSTs built on QueryMap, it carries its inputs in the URL and sends a zero-length body.
     * Retrofit URL-encodes the keys and values, so callers pass them raw. The returned Call must
     * be executed or enqueued before anything is sent, and it can run only once.
     */
    @POST("driver/waybill/wlhyAccount")
    fun wlhyAccount(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Call<ResponseEntity<WlhyAccount>>
}
