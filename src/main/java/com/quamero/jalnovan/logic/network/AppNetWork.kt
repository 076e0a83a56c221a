/*
 * Wraps the endpoints of the Retrofit-built AppApiService in suspend functions, so coroutine
 * callers get parsed replies instead of callbacks. Each wrapper asks the private apiService for a
 * fresh Call, passes the caller's header map and request data through unchanged, and hands the
 * Call to the await extension, which enqueues it and suspends until Retrofit calls back. Every
 * wrapper resolves the same way: a 2xx reply gives its parsed body, which may itself be null. A
 * non-2xx reply with a non-empty error body shows that text as a toast and gives null. A non-2xx
 * reply with an empty error body, or a transport or conversion failure, is thrown to the caller.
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
import com.quamero.jalnovan.utils.showToast

import kotlin.coroutines.suspendCoroutine

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * As a Kotlin object it has one instance, and its only state is apiService, created when
 * AppNetWork is first accessed and then shared by every wrapper; nothing else is kept between
 * calls.
 */
object AppNetWork {

    /**
     * ServiceCreator.create builds this from the AppApiService interface; because it is private,
     * code elsewhere reaches these endpoints through the wrappers here, and so through await's
     * result rules.
     */
    private val apiService = ServiceCreator.create(AppApiService::class.java)


    /**
     * 只关注成功的请求数据，失败的统一处理
     */
    suspend fun <T> Call<T>.await(): T? {
        // This is a member extension of AppNetWork, so code outside the object can call it only
        // with AppNetWork in scope, for example inside with(AppNetWork). suspendCoroutine ignores
        // coroutine cancellation: a cancelled caller is resumed only when Retrofit calls back, and
        // the Call itself keeps running. Retrofit invokes exactly one of onResponse or onFailure
        // per enqueue, so resumeWith runs once.
        return suspendCoroutine<T?> { continuation ->
            enqueue(object : Callback<T> {
                // This runs for any HTTP reply, whatever its status code; only transport errors
                // and request or response conversion errors go to onFailure instead.
                override fun onResponse(call: Call<T>?, response: Response<T>) {
//        判断响应是否成功 返回200-300成功，其他失败
                    if (response.isSuccessful) {
                        // isSuccessful covers codes 200 through 299. body() is null for replies
                        // without content, such as 204, so a caller can get null here with no
                        // toast and cannot tell it apart from the reported error case below.
                        continuation.resumeWith(Result.success(response.body()))
                    } else {
                        // 失败
                        // errorBody有内容时提示并返回null，否则直接失败
                        val errorMessage = response.errorBody()?.string()
                        // string() reads the whole error stream as text and can be read only once.
                        // Example: a 401 whose body is the text token expired shows that text and
                        // resumes with null. The same 401 with an empty body, or with no error
                        // body, goes to the else branch.
                        if (!errorMessage.isNullOrEmpty()) {
                            // errorMessage is handed to showToast unparsed, so the exact text the
                            // server sent, JSON included, is what gets shown.
                            errorMessage.showToast()
                            // Resuming with success(null) instead of failure means the caller does
                            // not throw; wrappers return a nullable type, and null here marks an
                            // error that the toast has already reported.
                            continuation.resumeWith(Result.success(null))
                        } else {
                            // The exception surfaces from await at the suspension point. Example:
                            // a 500 with an empty body lands here and propagates through the
                            // caller's coroutine unless caught.
                            continuation.resumeWith(
                                Result.failure(
                                    RuntimeException("responsebody is null")
                                )
                            )
                        }
                    }

                }

                // This is reached for failures such as no connection or a timeout, and for
                // exceptions while building the request or converting the reply; no toast is shown
                // here.
                override fun onFailure(call: Call<T>?, t: Throwable) {
                    // The Throwable is rethrown unchanged from await, so callers see the original
                    // exception type, for example an IOException.
                    continuation.resumeWith(Result.failure(t))
                }
            })
        }
    }


    suspend fun waybillTotal(
        headers: Map<String, String>,
    ): ResponseEntity<TotalRes>? {
        // Like every wrapper here, it adds nothing to the request: the caller supplies the whole
        // header map, and the value returned is exactly what await produces.
        return apiService.waybillTotal(headers).await()
    }

    suspend fun getLoginSmsCode(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // The header map and the string map go to apiService.getLoginSmsCode unchanged; whether
        // the map becomes query parameters or form fields is decided by that interface method.
        return apiService.getLoginSmsCode(headers, map).await()
    }


    //  密码登录
    suspend fun login(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): LoginResponse? {
        // Null means the login reply failed or had no body; any error text has already been shown,
        // so callers should not show a second generic message for the same failure.
        return apiService.login(headers, map).await()
    }

    // 修改用户密码
    suspend fun updateUserPwd(headers: Map<String,String> ,map :Map<String,String>):ResponseEntity<String>? {
        // The map is forwarded as is; checks such as matching old and new values are not done
        // here.
        return apiService.updateUserPwd(headers , map).await()
    }

    //  短信登录
    suspend fun smsLogin(headers: Map<String, String>,mobile:String,code:String): LoginResponse? {
        // mobile and code are passed as separate arguments rather than in a map; where they go in
        // the request is set by apiService.smsLogin.
        return apiService.smsLogin(headers,mobile,code).await()
    }

    // 注册
    suspend fun register(
        headers: Map<String, String>,
        body: RequestBody,
    ): ResponseEntity<String>? {
        // The caller builds the RequestBody, including its media type; this wrapper serializes
        // nothing itself.
        return apiService.register(headers, body).await()
    }

    //  注册新用户
    suspend fun reg(
        body: RequestBody,
    ): ResponseEntity<String>? {
        // Unlike register, this sends no header map at all, only the prebuilt RequestBody, so any
        // per-call headers the caller holds are not attached here.
        return apiService.reg(body).await()
    }

    //  获取用户资料
    suspend fun getUserInfo(
        headers: Map<String, String>,
    ): ResponseEntity<UDriver>? {
        // This is a header-only request; the UDriver result has the same envelope type that
        // realname returns.
        return apiService.getUserInfo(headers).await()
    }


    //  获取手机正在运营的运单
    suspend fun getWaybillInfo(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<Records>? {
        // The Records payload type is shared with getWaybillStrive, so both results can be handled
        // by the same code.
        return apiService.getWaybillInfo(headers, map).await()
    }

//    上传多张订单图片
    suspend fun orderImg(
        headers: Map<String, String>,
        map: Map<String,String>,
    ):ResponseEntity<UpLoadImgResponse>?{
// Despite returning an UpLoadImgResponse envelope, this sends no MultipartBody.Part, only the
// header and string maps.
return apiService.orderImg(headers,map).await()
    }

    //    上传提货图片
    suspend fun pickupImg(
        headers: Map<String, String>,
        file: MultipartBody.Part,
        map: Map<String, String>,
    ): ResponseEntity<UpLoadImgResponse>? {
        // Because a MultipartBody.Part is sent, the call is multipart; the caller builds the part,
        // including its form name and content type.
        return apiService.pickupImg(headers, file, map).await()
    }

    suspend fun upLoadRzImg(
        headers: Map<String, String>,
        file: MultipartBody.Part,
        map: Map<String, String>,
    ): ResponseEntity<UpLoadImgResponse>? {
        // This has the same parameter shape and result type as pickupImg, but the file goes to
        // apiService.upLoadRzImg.
        return apiService.upLoadRzImg(headers, file, map).await()
    }

    suspend fun getDriverCode(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // The map goes to apiService.getDriverCode unchanged, and the code comes back as the
        // String payload.
        return apiService.getDriverCode(headers, map).await()
    }

    //  修改按订单装卸车上传图片
    suspend fun upLoadOrderTypeImg(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // This has the same parameters and result type as upLoadOrderImg below; only the called
        // endpoint differs, so swapping the two changes which server action runs.
        return apiService.upLoadOrderTypeImg(headers, map).await()
    }

    //  上传按订单装卸车上传图片
    suspend fun upLoadOrderImg(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        return apiService.upLoadOrderImg(headers, map).await()
    }

    //  根据合同查询货运商的姓名
    suspend fun getAccountByCode(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<AlctEntity>? {
        // The AlctEntity payload type is the same element type that getAlctAccountList returns in
        // a list.
        return apiService.getAccountByCode(headers, map).await()
    }

    // 认证用户
    suspend fun realnameAuth(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // Submits the map to apiService.realnameAuth; realname below reads the resulting state
        // back as a UDriver.
        return apiService.realnameAuth(headers, map).await()
    }

    //  校验用户是否已被认证
    suspend fun realname(headers: Map<String, String>): ResponseEntity<UDriver>? {
        return apiService.realname(headers).await()
    }

    //  更新提货图片
    suspend fun updatePickupImg(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // Only string values are sent; no file part travels with this update.
        return apiService.updatePickupImg(headers, map).await()
    }

    //  添加司机照片
    suspend fun upLoadUserImg(
        headers: Map<String, String>,
        file: MultipartBody.Part,
    ): ResponseEntity<UpLoadImgResponse>? {
        // This sends a single file part with no extra string map, unlike pickupImg and
        // upLoadRzImg.
        return apiService.upLoadUserImg(headers, file).await()
    }

    // 上传头像
    suspend fun userImg(
        headers: Map<String, String>,
        map: Map<String, String>,
    ): ResponseEntity<String>? {
        // This takes string values only, no file part, even though it shares a purpose with
        // upLoadUserImg's image upload.
        return apiService.userImg(headers, map).await()
    }

    //   验证码规则 ： 存储规则
    suspend fun validCode(headers: Map<String, String>): ResponseEntity<String>? {
        // This is a header-only request whose String payload is passed through untouched.
        return apiService.validCode(headers).await()
    }

    //  查询个人银行卡列表
    suspend fun getBankCardList(headers: Map<String, String>): ResponseEntity<List<BankCardEntity>>?{
        // This calls apiService.bankCard, not a method named getBankCardList; a reply may hold an
        // empty list, and a failed one gives null.
        return apiService.bankCard(headers).await()
    }

    //  注销 删除银行卡
    suspend fun delCard(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        // The card is identified only by what the caller puts in the map.
        return apiService.delCard(headers , map).await()
    }

    // 绑定银行卡
    suspend fun addCard(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.addCard(headers , map).await()
    }

    //  查询默认提现钱包
    suspend fun getAlctAccountList(headers: Map<String, String>): ResponseEntity<List<AlctEntity>>?{
        // This calls apiService.alctAccounts; each list element is an AlctEntity, the same type as
        // getAccountByCode's payload.
        return apiService.alctAccounts(headers).await()
    }

    //  绑定支付宝钱包
    suspend fun addAlipayAccount(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.addAlipayAccount(headers , map).await()
    }


    //  提货订单照片上传失败列表
    suspend fun getUploadImgFaileList(headers: Map<String, String>): ResponseEntity<List<UWaybill>>?{
        // The list is returned as sent, with no filtering or sorting applied here.
        return apiService.getUploadImgFaileList(headers).await()
    }
    // 修改支付密码
    suspend fun updatePursePwd(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.updatePursePwd(headers , map).await()
    }

    suspend fun getWaybillById(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<UWaybill>?{
        // This calls apiService.getWaybill; the UWaybill payload type matches sourceDetail's.
        return apiService.getWaybill(headers , map).await()
    }

    // 修改提货图片
    suspend fun updatePickupPundWeighImg(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.updatePickupPundWeighImg(headers , map).await()
    }

    // 获取对应运单
    suspend fun getWaybillStrive(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<Records>?{
        // The Records payload is the same type that getWaybillInfo returns.
        return apiService.getWaybillStrive(headers , map).await()
    }

    // 竞价
    suspend fun addwaybillStrive(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<TaskWaybillRemindVo>?{
        // The reply carries a TaskWaybillRemindVo, not a plain status string like most write calls
        // here.
        return apiService.addwaybillStrive(headers , map).await()
    }


    // 根据司机编码获取投标记录
    suspend fun getListBydriverId(headers: Map<String, String>,map:Map<String,String>): ResponseEntity<List<BiddingRecordEntity>>?{
        // The list result may be empty; null means the request itself failed.
        return apiService.getListBydriverId(headers , map).await()
    }

    suspend fun biddingRecordDelById(headers: Map<String, String>,id:String): ResponseEntity<String>?{
        // The record id goes in as a single String argument instead of a map.
        return apiService.biddingRecordDelById(headers , id).await()
    }

    suspend fun taskPage(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<TaskRecords>?{
        // Paging values travel in the map; this wrapper neither sets defaults nor checks ranges.
        return apiService.taskPage(headers,map).await()
    }
    // 计划任务详情
    suspend fun taskDetails(headers:Map<String, String>,id:String): ResponseEntity<UTaskPlan>?{
        // The plan id is a single String argument, forwarded unchanged.
        return apiService.taskDetails(headers,id).await()
    }
    // 更改司机所绑定的合同
    suspend fun saveBydriver(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.saveBydriver(headers,map).await()
    }

    //查询app服务电话
    suspend fun getServicePhone(headers:Map<String, String>): ResponseEntity<UrgentRes>?{
        // This is a header-only request returning an UrgentRes payload.
        return apiService.getServicePhone(headers).await()
    }

    // 找油加油
    suspend fun findStation(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<OilRecord>?{
        // Search values come only from the caller's map, and the OilRecord payload is returned as
        // sent.
        return apiService.findStation(headers,map).await()
    }

    // 执行无车任务的运单
    suspend fun takeWaybill(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.takeWaybill(headers,map).await()
    }

    suspend fun servedWaybill(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        // This has the same shape as takeWaybill but calls apiService.servedWaybill.
        return apiService.servedWaybill(headers,map).await()
    }

    suspend fun sourceDetail(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<UWaybill>?{
        // The UWaybill payload is the same type getWaybillById returns.
        return apiService.sourceDetail(headers,map).await()
    }
    //   绑定实名
    suspend fun submitOpenApi(headers:Map<String, String>,map:Map<String,String>): ResponseEntity<String>?{
        return apiService.submitOpenApi(headers,map).await()
    }

//    最新一条消息
    suspend fun getTopMsg(headers:Map<String, String>): ResponseEntity<TopMsg>?{
        // This calls apiService.sysMsgLast, not a method named getTopMsg.
        return apiService.sysMsgLast(headers).await()
    }

//    任务提醒
    suspend fun appointWaybill(headers:Map<String, String>,body:RequestBody):ResponseEntity<TaskWaybillRemind>?{
        // The reminder request is a prebuilt RequestBody, and the reply carries TaskWaybillRemind,
        // not the Vo type addwaybillStrive gets.
        return apiService.appointWaybill(headers,body).await()
    }
//    面签记录
     suspend fun manualSign(
         headers:Map<String, String>,
         map:Map<String,String>
     ):ResponseEntity<ManualSignUrl>?{
        // The ManualSignUrl payload comes from apiService.manualSign with the map passed
        // unchanged.
        return apiService.manualSign(headers,map).await()
     }

    suspend fun findLines(
        headers:Map<String, String>,
    ):ResponseEntity<List<OftenLineEntity>>?{
        // This is a header-only request; the line list may be empty.
        return apiService.findLines(headers).await()
    }

//    申请提现
    suspend fun withdraw(
        headers:Map<String, String>,
        map:Map<String,String>
    ):ResponseEntity<String>?{
        // Callers may run withdrawValid first, but nothing here enforces that order.
        return apiService.withdraw(headers,map).await()
    }

//    校验是否允许提现
    suspend fun withdrawValid(
        headers:Map<String, String>,
        map:Map<String,String>
    ):ResponseEntity<Boolean>?{
        // The Boolean sits inside a nullable envelope, so a caller that acts only on true also
        // treats a failed request as not allowed.
        return apiService.withdrawValid(headers,map).await()
    }

//    用户余额
   suspend fun driverBalance(headers: Map<String, String>):ResponseEntity<Double>?{
      // The balance is a Double payload; a null envelope means the request failed, not a zero
      // balance.
      return apiService.driverBalance(headers).await()
    }

    //司机货币账户余额
    suspend fun driverAccount(headers:Map<String, String>
    ): ResponseEntity<Double>?{
        // This has the same Double envelope as driverBalance but comes from
        // apiService.driverAccount, so the two figures can differ.
        return apiService.driverAccount(
            headers
        ).await()
    }

    suspend fun payCode(headers:Map<String, String>
    ): ResponseEntity<String>?{
        // This is a header-only request whose String payload is returned as sent.
        return apiService.payCode(
            headers
        ).await()
    }

    suspend fun patchReport(
        headers:Map<String, String>,
        body:RequestBody
    ): ResponseEntity<String>?{
        // The report is a caller-built RequestBody; nothing is added to it here.
        return apiService.patchReport(
            headers,body
        ).await()
    }

    //  协议签署
    suspend fun driverAgree(
        headers:Map<String, String>,
        body:RequestBody
    ): ResponseEntity<String>?{
        // The signing data is passed as a caller-built RequestBody, with the reply reduced to a
        // String payload.
        return apiService.driverAgree(
            headers,body
        ).await()
    }

    suspend fun driverHeart(
        headers:Map<String, String>,
        body:RequestBody
    ): ResponseEntity<String>?{
        // Each call sends one RequestBody; any repeat timing is up to the caller.
        return apiService.driverHeart(
            headers,body
        ).await()
    }


    suspend fun getPartyReg(
        headers:Map<String, String>,
        map:Map<String, String>
    ): ResponseEntity<PartyUser>?{
        // The PartyUser payload is returned from apiService.getPartyReg with the map unchanged.
        return apiService.getPartyReg(
            headers,map
        ).await()
    }

    suspend fun getPacesetter(
        headers:Map<String, String>,
        map:Map<String, String>
    ): ResponseEntity<PacesetterList>?{
        return apiService.getPacesetter(
            headers,map
        ).await()
    }

    suspend fun partyCheck(
        headers:Map<String, String>
    ): ResponseEntity<PartyUserVerify>?{
        // This is a header-only request returning a PartyUserVerify payload.
        return apiService.partyCheck(
            headers
        ).await()
    }

    suspend fun partyCount(
        headers:Map<String, String>
    ): ResponseEntity<TopicCount>?{
        return apiService.partyCount(
            headers
        ).await()
    }

    suspend fun addCar(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>? {
        // This has the same shape as addNewCar further down; only the called endpoint differs.
        return apiService.addCar(headers, map).await()
    }

    suspend fun getCarInfo(headers: Map<String, String>): ResponseEntity<CarInfo>? {
        // This returns one CarInfo, unlike getMyCars, which returns a list of them.
        return apiService.getCarInfo(headers).await()
    }

    suspend fun pointUpload(headers: Map<String, String>, body: RequestBody):ResponseEntity<String>?{
        // The point data is a caller-built RequestBody, forwarded as is.
        return apiService.pointUpload(headers, body).await()
    }

    suspend fun getFrontMoneyOrder(headers: Map<String, String>, waybillId: String):ResponseEntity<String>?{
        // waybillId goes in as a plain String, and the reply payload is a String.
        return apiService.getFrontMoneyOrder(headers,waybillId).await()
    }

    suspend fun uwaybillOtherList(headers: Map<String, String>, waybillId: String):ResponseEntity<List<WaybillOther>>?{
        // The list of WaybillOther may be empty for a waybill with no such entries.
        return apiService.uwaybillOtherList(headers,waybillId).await()
    }

    suspend fun covidNuclein(
        headers: Map<String, String>,
        file: MultipartBody.Part,
        map: Map<String, String>
    ): ResponseEntity<NucleinResult>? {
        // The file part and map go out in one multipart call; the reply carries a NucleinResult.
        return apiService.covidNuclein(headers,file,map).await()
    }
    suspend fun covidHealth(
        headers: Map<String, String>,
        file: MultipartBody.Part,
        map: Map<String, String>
    ): ResponseEntity<CovidHealthResult>? {
        // This has the same upload shape as covidNuclein, with a CovidHealthResult reply.
        return apiService.covidHealth(headers,file,map).await()
    }
    suspend fun healthyValid(
        headers: Map<String, String>,
        map: Map<String, String>
    ): ResponseEntity<CovidValidResult>? {
        // No file is sent here, only the map, and the reply is a CovidValidResult.
        return apiService.healthyValid(headers,map).await()
    }

    suspend fun deletePartySuggById(headers: Map<String, String>, id: String): ResponseEntity<String>? {
        // The id is a single String argument.
        return apiService.deletePartySuggById(headers, id).await()
    }

    suspend fun updateMsgStatus(
        headers: Map<String, String>,
        map: Map<String, String>
    ): ResponseEntity<String>? {
        // This calls apiService.updateMsg, not a method named updateMsgStatus.
        return apiService.updateMsg(headers, map).await()
    }


    suspend fun suggUpdate(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        return apiService.suggUpdate(headers, body).await()
    }

    suspend fun getPartySuggById(headers: Map<String, String>, id: String): ResponseEntity<PartyFeedback>? {
        // The id is a single String argument; the PartyFeedback payload is returned as sent.
        return apiService.getPartySuggById(headers, id).await()
    }

    suspend fun upLoadSuggImg(headers: Map<String, String>, file: MultipartBody.Part): ResponseEntity<UpLoadImgResponse>? {
        // This sends a single file part with no string map, the same shape as upLoadCommonImg.
        return apiService.upLoadSuggImg(headers,file).await()
    }

    suspend fun addPartySugg(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        return apiService.addPartySugg(headers, body).await()
    }

    suspend fun upLoadCommonImg(headers: Map<String, String>, file: MultipartBody.Part): ResponseEntity<UpLoadImgResponse>? {
        // This sends a single file part and gets an UpLoadImgResponse envelope back.
        return apiService.upLoadCommonImg(headers,file).await()
    }

    //查询热修复补丁
    suspend fun queryPatch(headers: Map<String, String>, map: Map<String, String> ): ResponseEntity<HotfixPatch>? {
        // The HotfixPatch payload is returned as sent; nothing here applies or checks it.
        return apiService.queryPatch(headers, map).await()
    }

    suspend fun partyReg(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // partyReg and partyRegCode take the same arguments and differ only in the endpoint
        // called.
        return apiService.partyReg(headers, body).await()
    }

    suspend fun partyRegCode(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        return apiService.partyRegCode(headers, body).await()
    }

    suspend fun repliesList(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<RepliesListEntity>? {
        // Paging or filter values travel in the map unchanged.
        return apiService.repliesList(headers,map).await()
    }


    suspend fun updateCarinfo(headers: Map<String, String>,map: Map<String, String>): ResponseEntity<String>? {
        // The car fields come only from the caller's map.
        return apiService.updateCarinfo(headers,map).await()
    }



    suspend fun topicAdd(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // The topic content is a caller-built RequestBody.
        return apiService.topicAdd(headers, body).await()
    }

    suspend fun partysuggList(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<FeedbackList>? {
        return apiService.partysuggList(headers,map).await()
    }
    suspend fun distributionWaybill(headers: Map<String, String>,map: Map<String, String>): ResponseEntity<String>? {
        // The map is forwarded unchanged and the reply is reduced to a String payload.
        return apiService.distributionWaybill(headers,map).await()
    }


    suspend fun addNewCar(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>? {
        // This has the same shape as addCar; the two call different endpoints.
        return apiService.addNewCar(headers, map).await()
    }

    suspend fun getMyCars(headers: Map<String, String>): ResponseEntity<List<CarInfo>>? {
        // This returns a list of the CarInfo type that getCarInfo returns singly.
        return apiService.getMyCars(headers).await()
    }

    //大货派单成功通知接口
    suspend fun waybillSystem(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>? {
        // The map goes to apiService.waybillSystem unchanged.
        return apiService.waybillSystem(headers,map).await()
    }
    suspend fun queryActionInfo(headers: Map<String, String> ): ResponseEntity<AppActionRes>? {
        // This is a header-only request returning an AppActionRes payload.
        return apiService.queryActionInfo(headers).await()
    }

    suspend fun checkUser(headers: Map<String , String>):ResponseEntity<String>?{
        return apiService.checkUser(headers).await()
    }

    suspend fun checkDriverCert(headers: Map<String , String>):ResponseEntity<String>?{
        // This is a header-only request whose String payload is passed through.
        return apiService.checkDriverCert(headers).await()
    }

    //    司机支付签合同结果查询
    suspend fun checkDriverPayRes(headers: Map<String , String>, map : Map<String, String>):ResponseEntity<Boolean>?{
        // This has the same shape as checkOwnerPayRes; a null envelope is not the same as a false
        // result.
        return apiService.checkDriverPayRes(headers,map).await()
    }

    //    货主支付签合同结果查询
    suspend fun checkOwnerPayRes(headers: Map<String , String>, map : Map<String, String>):ResponseEntity<Boolean>?{
        return apiService.checkOwnerPayRes(headers,map).await()
    }

    //    司机所属单位是否可以修改
    suspend fun checkDriverModifyUnit(headers: Map<String , String>, map : Map<String, String>):ResponseEntity<Boolean>?{
        // The Boolean reply sits in a nullable envelope, so failure and false need separate
        // handling.
        return apiService.checkDriverModifyUnit(headers,map).await()
    }


    // 获取协议列表
    suspend fun contractList(
        headers: Map<String, String>, map: Map<String, String>
    ): ResponseEntity<AgreRecords>? {
        // The AgreRecords payload comes back with the map passed unchanged.
        return apiService.contractList(headers,map).await()
    }

    // 获取协议预览信息
    suspend fun contractPreview(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>?
    {
        // The preview arrives as a String payload; deductContractPreview has the same shape.
        return apiService.contractPreview(headers, map).await()
    }

    suspend fun getLock(map: Map<String, String>): ResponseEntity<String>?{
        // Only a map is sent, with no header map at all.
        return apiService.getLock(map).await()
    }


    suspend fun usersLock(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // The lock request is a caller-built RequestBody.
        return apiService.usersLock(headers, body).await()
    }
    suspend fun deductContractPreview(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>?
    {
        return apiService.deductContractPreview(headers,map).await()
    }

    suspend fun modifyUnit(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // The change request is a caller-built RequestBody, forwarded unchanged.
        return apiService.modifyUnit(headers, body).await()
    }

    suspend fun getCompanyIntroduceById(headers: Map<String, String>, id: String): ResponseEntity<CompanyIntroduceEntity>? {
        // The id is a single String argument.
        return apiService.getCompanyIntroduceById(headers, id).await()
    }

    suspend fun getElectronicPod(headers: Map<String, String>): ResponseEntity< List<CompanyIdEntity> >?{
        // This is a header-only request returning a list of CompanyIdEntity.
        return apiService.getElectronicPod(headers).await()
    }


    suspend fun getPicInfo(path:String): ResponseBody? {
        // This sends only path, with no header map, and returns the raw OkHttp ResponseBody
        // instead of a ResponseEntity; the caller owns that body and must read and close it, while
        // await's null and exception rules still apply.
        return apiService.getPicInfo(path).await()
    }

    suspend fun alctConfirmInvoice(headers: Map<String, String>):
        ResponseEntity<String>? {
        // This is a header-only request with a String payload.
        return apiService.alctConfirmInvoice(headers).await()
    }

    suspend fun findFuels(headers: Map<String, String>, map: Map<String, String>):
        ResponseEntity<List<FuelsEntity>>? {
        // The list of FuelsEntity may be empty; null means a failed request.
        return apiService.findFuels(headers,map).await()
    }

    suspend fun ereceipt(headers: Map<String, String>, map: Map<String, String>):
        ResponseEntity<String>? {
        // The map goes to apiService.ereceipt unchanged.
        return apiService.ereceipt(headers,map).await()
    }

    suspend fun topicDel(headers: Map<String, String>, body: RequestBody):ResponseEntity<String>? {
        // Deletion data is a caller-built RequestBody, like repliesDel and messageDel.
        return apiService.topicDel(headers,body).await()
    }

    suspend fun topicList(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<PartyForumData>? {
        // topicList and topicUser both return PartyForumData and differ only in endpoint.
        return apiService.topicList(headers,map).await()
    }

    suspend fun topicGet(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<PartyForumEntity>? {
        // This returns a single PartyForumEntity for the values in the map.
        return apiService.topicGet(headers,map).await()
    }


    suspend fun topicLike(headers: Map<String, String>, body: RequestBody): ResponseEntity<Boolean>? {
        // The Boolean payload is inside a nullable envelope.
        return apiService.topicLike(headers,body).await()
    }

    suspend fun topicUser(headers: Map<String, String>, map: Map<String, String>):ResponseEntity<PartyForumData>?{
        // This returns the same PartyForumData type as topicList.
        return apiService.topicUser(headers,map).await()
    }

    suspend fun repliesDel(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        return apiService.repliesDel(headers,body).await()
    }

    suspend fun repliesAdd(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // The reply content is a caller-built RequestBody.
        return apiService.repliesAdd(headers,body).await()
    }

    suspend fun messageDel(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        return apiService.messageDel(headers,body).await()
    }

    suspend fun messageGet(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<PartyMsgEntity>? {
        // messageGet returns one PartyMsgEntity, while messageList returns a PartyMsgList.
        return apiService.messageGet(headers,map).await()
    }

    suspend fun messageList(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<PartyMsgList>? {
        return apiService.messageList(headers,map).await()
    }

    suspend fun scoreIncome(headers: Map<String, String>, map: Map<String, String>):
            ResponseEntity<String>? {
        // The map goes to apiService.scoreIncome unchanged.
        return apiService.scoreIncome(headers,map).await()
    }

    suspend fun scoreIncomeSum(headers: Map<String, String>, map: Map<String, String>):
            ResponseEntity<List<IntegralRank>>? {
        // This returns a list of IntegralRank, which may be empty.
        return apiService.scoreIncomeSum(headers,map).await()
    }

    // 开门锁验证码
    suspend fun getMixcomNum(headers: Map<String, String> ,body :RequestBody ): ResponseEntity<String>?{
        // The request is a caller-built RequestBody, and the result is a String payload.
        return apiService.getMixcomNum(headers,body).await()
    }

    suspend fun suggAdd(headers: Map<String, String>,map: Map<String, String>):
            ResponseEntity<String>? {
        // suggAdd takes a map, unlike addPartySugg, which takes a RequestBody.
        return apiService.suggAdd(headers,map).await()
    }

    suspend fun suggList(headers: Map<String, String>,map: Map<String, String>):
            ResponseEntity<SuggRecord>? {
        // This returns a SuggRecord page for the values in the map.
        return apiService.suggList(headers,map).await()
    }

    suspend fun scoreRulePage(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<IntroduceRuleList>? {
        // Paging values travel in the map.
        return apiService.scoreRulePage(headers,map).await()
    }

    suspend fun scorechange(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<IntegralRrcordList>? {
        // The IntegralRrcordList payload is returned as sent.
        return apiService.scorechange(headers,map).await()
    }

    suspend fun scoreorder(headers: Map<String, String>, body: RequestBody): ResponseEntity<String>? {
        // The order is a caller-built RequestBody.
        return apiService.scoreorder(headers,body).await()
    }



    suspend fun scoreaccount(headers: Map<String, String>): ResponseEntity<UserIntegralEntity>? {
        // This is a header-only request returning a UserIntegralEntity.
        return apiService.scoreaccount(headers).await()
    }

    suspend fun signInScoreIncome(headers: Map<String, String>): ResponseEntity<String>? {
        // This is a header-only request; repeat calls are not blocked here.
        return apiService.signInScoreIncome(headers).await()
    }

    suspend fun scoregift(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<IntegralGiftList>? {
        // This returns an IntegralGiftList for the values in the map.
        return apiService.scoregift(headers,map).await()
    }

    suspend fun tpartyactivities(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<ActionRecord>? {
        // This returns an ActionRecord page for the values in the map.
        return apiService.tpartyactivities(headers,map).await()
    }

    suspend fun getInfoById(headers: Map<String, String>, id: String):ResponseEntity<PartActionEntity>? {
        // The id is a single String argument; the payload is a PartActionEntity.
        return apiService.getInfoById(headers,id).await()
    }

    suspend fun scoreorderPage(headers: Map<String, String>,map: Map<String, String>):
            ResponseEntity<IntegralExchangeList>? {
        // This returns an IntegralExchangeList for the values in the map.
        return apiService.scoreorderPage(headers,map).await()
    }


    suspend fun userFrontMoneyPage(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<FrontMoneyBillRecord>?{
        // This returns a FrontMoneyBillRecord for the values in the map.
        return apiService.userFrontMoneyPage(headers, map).await()

    }

    suspend fun saveAliPayResult(headers: Map<String, String>, body: RequestBody):ResponseEntity<String>?{
        // The payment result is a caller-built RequestBody, forwarded unchanged.
        return apiService.saveAliPayResult(headers, body).await()
    }

    suspend fun getHelperList(headers: Map<String, String>,map: Map<String, String>):
            ResponseEntity<HelperRecord>? {
        // This calls apiService.helperList, not a method named getHelperList.
        return apiService.helperList(headers,map).await()
    }

    //司机协助貨運商合同是否生效
    suspend fun inProgress(headers: Map<String, String>):ResponseEntity<Boolean>? {
        // The Boolean sits inside a nullable envelope, so a failed request is distinct from false.
        return apiService.inProgress(headers).await()
    }



    suspend fun getFaceSign(headers: Map<String, String>):ResponseEntity<FaceSign>?{
        // This is a header-only request returning a FaceSign payload.
        return  apiService.getFaceSign(headers).await()
    }

    suspend fun saveFaceSign(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<String>?{
        // The map goes to apiService.saveFaceSign unchanged.
        return  apiService.saveFaceSign(headers,map).await()
    }

    suspend fun getTPartyCompanyPage(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<CompanyIntroduceList>?{
        // This returns a CompanyIntroduceList page.
        return  apiService.getTPartyCompanyPage(headers,map).await()
    }

    suspend fun getActivitiesNum( headers: Map<String, String>,id : String):ResponseEntity<Int>?{
        // The id is a single String argument, and the count arrives as an Int payload.
        return  apiService.getActivitiesNum(headers,id).await()
    }

    suspend fun completeActivities( headers: Map<String, String>,id : String):ResponseEntity<String>?{
        // The id is a single String argument.
        return  apiService.completeActivities(headers,id).await()
    }

    suspend fun isFaceSign(headers: Map<String, String>):ResponseEntity<Boolean>? {
        // This is a header-only request with a Boolean payload in a nullable envelope.
        return apiService.isFaceSign(headers).await()
    }

    suspend fun waybillYearRes(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<WaybillYearVo>? {
        // This returns a WaybillYearVo for the values in the map.
        return apiService.waybillYearRes(headers,map).await()
    }

    //获取司机有没有未接单数
    suspend fun getWaybillCount(headers: Map<String, String>): ResponseEntity<WaybillCount>? {
        // This is a header-only request returning a WaybillCount.
        return apiService.getWaybillCount(headers).await()
    }

    suspend fun deleteCarinfo(headers: Map<String, String>,map: Map<String, String>): ResponseEntity<String>? {
        // The car to delete is identified only by the caller's map.
        return apiService.deleteCarinfo(headers,map).await()
    }

    suspend fun waybillMonthRes(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<MonthResVo>? {
        // This returns a MonthResVo for the values in the map.
        return apiService.waybillMonthRes(headers,map).await()
    }

    suspend fun waybillEval(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<String>? {
        // The map goes to apiService.waybillEval unchanged.
        return apiService.waybillEval(headers,map).await()
    }

    suspend fun waybillLocationChange(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<Boolean>? {
        // The Boolean payload sits inside a nullable envelope.
        return apiService.waybillLocationChange(headers,map).await()
    }

    suspend fun crashinfo(map: Map<String, String>): ResponseEntity<String>? {
        // Only a map is sent, with no header map.
        return apiService.crashinfo(map).await()
    }

    suspend fun containerBind(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<List<ContainerEntity>>? {
        // This returns a list of ContainerEntity, which may be empty.
        return apiService.containerBind(headers, map).await()
    }

    suspend fun appPushPage(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<AppPushRecords>? {
        // This returns an AppPushRecords page.
        return apiService.appPushPage(headers, map).await()
    }
    suspend fun queryAppPushDetails(headers: Map<String, String>, map: Map<String, String>):ResponseEntity<AppCommonPushRes>? {
        // queryAppPushDetails and queryPushInfo both return AppCommonPushRes; only this one takes
        // a map.
        return apiService.queryAppPushDetails(headers, map).await()
    }
    suspend fun queryPushInfo(headers: Map<String, String> ):ResponseEntity<AppCommonPushRes>? {
        // This is a header-only request returning an AppCommonPushRes.
        return apiService.queryPushInfo(headers).await()
    }

    //已提现列表
    suspend fun yitixian(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<WithdrawnRecord>? {
        // This returns a WithdrawnRecord page, while daitixian returns a NotWithdrawnRecord page.
        return apiService.yitixian(headers, map).await()
    }
    //待提现列表
    suspend fun daitixian(headers: Map<String, String>, map: Map<String, String>): ResponseEntity<NotWithdrawnRecord>? {
        // The map goes to apiService.daitixian unchanged.
        return apiService.daitixian(headers, map).await()
    }
     suspend fun uscc(headers: Map<String, String>, map: Map<String, String> ):ResponseEntity<BusinessLicenseResult>? {
        // This returns a BusinessLicenseResult for the values in the map.
        return apiService.uscc(headers, map).await()
    }
    //查询道路运输证信息
    suspend fun transCard(headers: Map<String, String>, map: Map<String, String> ):ResponseEntity<TransportLicenseResult>? {
        // This returns a TransportLicenseResult for the values in the map.
        return apiService.transCard(headers, map).await()
    }
    suspend fun wlhyAccount(headers: Map<String, String>, map: Map<String, String>):ResponseEntity<WlhyAccount>? {
        // This returns a WlhyAccount for the values in the map.
        return apiService.wlhyAccount(headers, map).await()
    }
    suspend fun deductPage(headers: Map<String, String>, map: Map<String, String>):ResponseEntity<DeductRecords>? {
        // This returns a DeductRecords page.
        return apiService.deductPage(headers, map).await()
    }

    suspend fun carSearch(headers: Map<String, String>, map: Map<String, String>):ResponseEntity<CarInfo> ?{
        // This returns one CarInfo, the same type getCarInfo returns.
        return apiService.carSearch(headers, map).await()
    }

    suspend fun versionCheck(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<UpdateInfo> ?{
        // This returns an UpdateInfo; nothing here compares it to the installed version.
        return apiService.versionCheck(headers, map).await()
    }

    suspend fun bankNames(headers: Map<String, String>):ResponseEntity<List<BankNameEntity>> ?{
        // This calls apiService.allBank, not a method named bankNames.
        return apiService.allBank(headers).await()
    }

    suspend fun updateAlctMsg(headers: Map<String, String>,map: Map<String, String>):ResponseEntity<String>?{
        // The map goes to apiService.updateAlctMsg unchanged.
        return apiService.updateAlctMsg(headers,map).await()
    }
    suspend fun driverMsg(headers: Map<String, String>,map: Map<String, String>):
            ResponseEntity<AppMsgRecord> ?
    {
        // This returns an AppMsgRecord page for the values in the map.
        return apiService.driverMsg(headers,map).await()
    }

    suspend fun delMsg(headers: Map<String, String>,map: Map<String, String>): ResponseEntity<String>? {
        // The message to delete is identified only by the caller's map.
        return apiService.delMsg(headers, map).await()
    }
}
