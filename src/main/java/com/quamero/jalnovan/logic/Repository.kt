/*
 * Exposes the app's server and local-data operations as LiveData, so UI code can observe one
 * Result per call. Most public methods pair a private ...Block factory with fire: the factory
 * wraps a package-level suspend function in a lambda and casts its Result to the declared type,
 * and fire hands that lambda to the androidx liveData builder on Dispatchers.IO, with emission
 * delegated to repositoryFire. Nothing runs until the returned LiveData gets an active observer,
 * and each call builds a new LiveData, so each call is a fresh request. A few methods instead
 * launch fire-and-forget work on a lazily created shared scope, reset cached session fields, or
 * forward to package-level functions by qualified name.
 */
package com.quamero.jalnovan.logic

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import com.amap.api.services.weather.LocalWeatherLive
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
import com.quamero.jalnovan.logic.model.AddPartyForumEntity
import com.quamero.jalnovan.logic.model.AgreRecords
import com.quamero.jalnovan.logic.model.AlctEntity
import com.quamero.jalnovan.logic.model.AppActionEntity
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.AppMsgRecord
import com.quamero.jalnovan.logic.model.AppPushRecords
import com.quamero.jalnovan.logic.model.CompanyBusinessResult
import com.quamero.jalnovan.logic.model.CompanyIdEntity
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity
import com.quamero.jalnovan.logic.model.CompanyIntroduceList
import com.quamero.jalnovan.logic.model.ContainerEntity
import com.quamero.jalnovan.logic.model.CouldPartyMain
import com.quamero.jalnovan.logic.model.CovidHealthResult
import com.quamero.jalnovan.logic.model.CovidValidResult
import com.quamero.jalnovan.logic.model.DeductRecords
import com.quamero.jalnovan.logic.model.FaceSign
import com.quamero.jalnovan.logic.model.FeedbackList
import com.quamero.jalnovan.logic.model.FrontMoneyBillRecord
import com.quamero.jalnovan.logic.model.HelperRecord
import com.quamero.jalnovan.logic.model.IntegralExchangeList
import com.quamero.jalnovan.logic.model.IntegralGiftList
import com.quamero.jalnovan.logic.model.IntegralRank
import com.quamero.jalnovan.logic.model.IntegralRrcordList
import com.quamero.jalnovan.logic.model.IntroduceRuleList
import com.quamero.jalnovan.logic.model.LoginResponse
import com.quamero.jalnovan.logic.model.MainResponse
import com.quamero.jalnovan.logic.model.ManualSignUrl
import com.quamero.jalnovan.logic.model.MonthResVo
import com.quamero.jalnovan.logic.model.MyInfoResponse
import com.quamero.jalnovan.logic.model.NotWithdrawnRecord
import com.quamero.jalnovan.logic.model.NucleinResult
import com.quamero.jalnovan.logic.model.OilRecord
import com.quamero.jalnovan.logic.model.OilResult
import com.quamero.jalnovan.logic.model.PacesetterList
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.logic.model.PartyForumData
import com.quamero.jalnovan.logic.model.PartyForumDetailEntity
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.PartyMsgEntity
import com.quamero.jalnovan.logic.model.PartyMsgList
import com.quamero.jalnovan.logic.model.PartyUser
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.PicEntity
import com.quamero.jalnovan.logic.model.PicUpLoadRes
import com.quamero.jalnovan.logic.model.Records
import com.quamero.jalnovan.logic.model.RepliesListEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.SuggRecord
import com.quamero.jalnovan.logic.model.TaskRecords
import com.quamero.jalnovan.logic.model.TaskWaybillRemind
import com.quamero.jalnovan.logic.model.TotalRes
import com.quamero.jalnovan.logic.model.UpLoadImgResponse
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.logic.model.UrgentRes
import com.quamero.jalnovan.logic.model.UserIntegralEntity
import com.quamero.jalnovan.logic.model.WaybillDetailRes
import com.quamero.jalnovan.logic.model.WaybillOther
import com.quamero.jalnovan.logic.model.WaybillPickResult
import com.quamero.jalnovan.logic.model.WaybillUnLoadResult
import com.quamero.jalnovan.logic.model.WaybillYearVo
import com.quamero.jalnovan.logic.model.WeatherResponse
import com.quamero.jalnovan.logic.model.WithdrawnMainResult
import com.quamero.jalnovan.logic.model.WithdrawnRecord
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.PhotoUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** 中心仓库 */
object Repository : DaoRepository() {

    /** 创建全局的异步任务默认调度器 */
    private val defaultDispatcher: CoroutineDispatcher by lazy { createDefaultDispatcher() }

    /** 创建全局的外部协程域 */
    private val externalScope: CoroutineScope by lazy { createExternalScope() }

    /** 在指定的协程上下文中执行请求，并通过LiveData发出结果 */
    private fun <T> fire(
        context: CoroutineContext,
        block: suspend () -> Result<T>
    ): LiveData<Result<T>> = liveData(context, block = fireBlock(block))


    /**
     * 添加支付宝账户
     */
    fun addAlipayAccount(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, addAlipayAccountBlock(request))

    /**
     * 添加司机银行卡信息
     */
    fun addBanlCard(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, addBanlCardBlock(request))

    /**
     * 认证新增车辆信息
     */
    fun addCar(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, addCarBlock(request))

    /**
     * 新增车辆信息
     */
    fun addNewCar(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, addNewCarBlock(request))

    /**
     * 保存意见建议
     */
    fun addPartySugg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, addPartySuggBlock(request))

    /**
     * 本地订单表更新为提醒接单
     */
    fun addWaybillRemind(waybill: UWaybill) {
        // The work is launched on the object's lazily built externalScope rather than on any scope
        // the caller owns, so its lifetime follows that scope. The first call here also creates
        // both the scope and the dispatcher. The function returns at once with no result, so
        // callers cannot wait for the update or observe it.
        externalScope.launch(defaultDispatcher) {
            // This resolves to the package-level addWaybillRemindBlock, a suspend wrapper, which
            // is why it has to run inside the launched coroutine and cannot be called directly
            // from this non-suspend method.
            addWaybillRemindBlock(waybill)
        }
    }

    /**
     * 请求添加接单信息到系统。
     */
    fun addwaybillStrive(request: RequestEntity): LiveData<Result<ResponseEntity<TaskWaybillRemindVo>>> =
        fire(Dispatchers.IO, addwaybillStriveBlock(request))

    /**
     * 是否开具发票成功确认
     */
    fun alctConfirmInvoice(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, alctConfirmInvoiceBlock(request))

    /**
     * 重要通知
     */
    fun appPushPage(request: RequestEntity): LiveData<Result<ResponseEntity<AppPushRecords>>> =
        fire(Dispatchers.IO, appPushPageBlock(request))


    /**
     * 实现下单功能
     */
    fun appointWaybill(request: RequestEntity): LiveData<Result<ResponseEntity<TaskWaybillRemind>>> =
        fire(Dispatchers.IO, appointWaybillBlock(request))


    /**
     * 删除司机自己的出价申请记录
     */
    fun biddingRecordDelById(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, biddingRecordDelByIdBlock(request))

    /**
     * Builds the lambda with carSearchBlock, whose T is inferred from this return type as
     * ResponseEntity<CarInfo>. fire then runs it on Dispatchers.IO, and the Result is emitted only
     * once the LiveData is observed.
     */
    fun carSearch(request: RequestEntity): LiveData<Result<ResponseEntity<CarInfo>>> =
        fire(Dispatchers.IO, carSearchBlock(request))

    /**
     * 验证司机证件
     */
    fun checkDriverCert(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, checkDriverCertBlock(request))

    /**
     * 校验司机修改单位
     */
    fun checkDriverModifyUnit(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, checkDriverModifyUnitBlock(request))

    /**
     * Emits a Result whose payload is ResponseEntity<Boolean>. The Boolean comes from the response
     * produced through checkDriverPayResBlock; no check is done in this object.
     */
    fun checkDriverPayRes(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, checkDriverPayResBlock(request))

    /**
     * Same shape as checkDriverPayRes but built from checkOwnerPayResBlock. The two methods share
     * no state here, so calling one does not affect the other.
     */
    fun checkOwnerPayRes(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, checkOwnerPayResBlock(request))




    /**
     * 清除用户缓存信息
     */
    fun clearUserCacheInfo(){
         // Runs synchronously on the calling thread, unlike the request methods. The token and the
         // user go through setters, while the remaining three fields are assigned directly.
         setToken("")
         // A freshly constructed UDriver is passed rather than null, so the cached user is
         // replaced by an object with default fields.
         setUserInfo(UDriver())
         // Reset in the same call as the token, so the token and its time are cleared together.
         tokenTime = 0
         refreshToken = ""
         // shippingNoteInfo is cleared along with the session fields, so anything cached there
         // does not carry over into the next login.
         shippingNoteInfo = ""
    }

    /**
     * 完成活动
     */
    fun completeActivities(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, completeActivitiesBlock(request))


    /**
     * 获取集装箱绑定信息
     */
    fun containerBindInfo(request: RequestEntity): LiveData<Result<ResponseEntity<List<ContainerEntity>>>> =
        fire(Dispatchers.IO, containerBindInfoBlock(request))


    /**
     * The AgreRecords payload type is fixed only by this signature. contractListBlock casts the
     * Result of the package-level contractListRequest to it, and with erased generics the cast
     * performs no runtime check.
     */
    fun contractList(request: RequestEntity): LiveData<Result<ResponseEntity<AgreRecords>>> =
        fire(Dispatchers.IO, contractListBlock(request))


    /**
     * 生成合同预览
     */
    fun contractPreview(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, contractPreviewBlock(request))


    /**
     * Goes through covidHealthBlock to the package-level covidHealthRequest. The CovidHealthResult
     * inside the ResponseEntity is passed through without changes.
     */
    fun covidHealth(request: RequestEntity): LiveData<Result<ResponseEntity<CovidHealthResult>>> =
        fire(Dispatchers.IO, covidHealthBlock(request))


    /**
     * 核酸结果核验
     */
    fun covidNuclein(request: RequestEntity): LiveData<Result<ResponseEntity<NucleinResult>>> =
        fire(Dispatchers.IO, covidNucleinBlock(request))


    /**
     * 司机待提现记录
     */
    fun daitixian(request: RequestEntity): LiveData<Result<ResponseEntity<NotWithdrawnRecord>>> =
        fire(Dispatchers.IO, daitixianBlock(request))


    /**
     * 预览扣款协议
     */
    fun deductContractPreview(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, deductContractPreviewBlock(request))


    /**
     * 扣款协议列表
     */
    fun deductPage(request: RequestEntity): LiveData<Result<ResponseEntity<DeductRecords>>> =
        fire(Dispatchers.IO, deductPageBlock(request))


    /**
     * 删除银行卡
     */
    fun delCard(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, delCardBlock(request))

    /**
     * 消息删除
     */
    fun delMsg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, delMsgBlock(request))

    /**
     * 本地订单表更新为取消提醒
     */
    fun delWaybillRemind(waybill: UWaybill) {
        // Mirrors addWaybillRemind: it is launched on the same shared scope and dispatcher, and it
        // returns before the local update finishes.
        externalScope.launch(defaultDispatcher) {
            // Resolves to the package-level suspend delWaybillRemindBlock, not to this method,
            // because that name is not a member of Repository.
            delWaybillRemindBlock(waybill)
        }
    }

    /**
     * 删除车辆信息
     */
    fun deleteCarinfo(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, deleteCarinfoBlock(request))


    /**
     * 删除意见建议
     */
    fun deletePartySuggById(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, deletePartySuggByIdBlock(request))

    /**
     * 论坛详情
     */
    fun detailsMainInfo(request: RequestEntity): LiveData<Result<PartyForumDetailEntity>> =
        fire(Dispatchers.IO, detailsMainInfoBlock(request))


    /**
     *分配运单
     */
    fun distributionWaybill(request: RequestEntity): LiveData<Result<WaybillPickResult>> =
        fire(Dispatchers.IO, distributionWaybillBlock(request))


    /**
     * ResponseEntity<Double> is declared here. The number inside is whatever the call made by
     * driverAccountBlock returns, passed on unchanged.
     */
    fun driverAccount(request: RequestEntity): LiveData<Result<ResponseEntity<Double>>> =
        fire(Dispatchers.IO, driverAccountBlock(request))


    /**
     * 司机同意协议
     */
    fun driverAgree(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, driverAgreeBlock(request))

    /**
     * 司机心跳（位置）
     */
    fun driverHeart(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, driverHeartBlock(request))


    /**
     * 消息列表
     */
    fun driverMsg(request: RequestEntity): LiveData<Result<ResponseEntity<AppMsgRecord>>> =
        fire(Dispatchers.IO, driverMsgBlock(request))

    /**
     * 电子回单
     */
    fun ereceipt(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, ereceiptBlock(request))


    /**
     * List payload: fire emits one Result holding a ResponseEntity that wraps a List<FuelsEntity>.
     * An empty list still arrives as a success if the block returns success.
     */
    fun findFuels(request: RequestEntity): LiveData<Result<ResponseEntity<List<FuelsEntity>>>> =
        fire(Dispatchers.IO, findFuelsBlock(request))


    /**
     * Goes through findStationBlock to the package-level repositoryFindStation, and the result is
     * typed as OilRecord.
     */
    fun findStation(request: RequestEntity): LiveData<Result<ResponseEntity<OilRecord>>> =
        fire(Dispatchers.IO, findStationBlock(request))


    /**
     * The AlctEntity payload comes from repositoryGetAccountByCode through getAccountByCodeBlock.
     * The request is forwarded as given.
     */
    fun getAccountByCode(request: RequestEntity): LiveData<Result<ResponseEntity<AlctEntity>>> =
        fire(Dispatchers.IO, getAccountByCodeBlock(request))


    /**
     * 获取活动数量
     */
    fun getActivitiesNum(request: RequestEntity): LiveData<Result<ResponseEntity<Int>>> =
        fire(Dispatchers.IO, getActivitiesNumBlock(request))


    /**
     * 银行卡列表
     */
    fun getBankCardList(request: RequestEntity): LiveData<Result<ResponseEntity<List<BankCardEntity>>>> =
        fire(Dispatchers.IO, getBankCardListBlock(request))


    /**
     * 银行名称列表
     */
    fun getBankNames(request: RequestEntity): LiveData<Result<ResponseEntity<List<BankNameEntity>>>> =
        fire(Dispatchers.IO, getBankNamesBlock(request))


    /**
     * 获取车辆信息
     */
    fun getCarInfo(request: RequestEntity): LiveData<Result<ResponseEntity<CarInfo>>> =
        fire(Dispatchers.IO, getCarInfoBlock(request))


    /**
     * 企业工商信息
     */
    fun getCompanyBusinessInfo(request: RequestEntity): LiveData<Result<CompanyBusinessResult>> =
        fire(Dispatchers.IO, getCompanyBusinessInfoBlock(request))


    /**
     * 企业介绍详情
     */
    fun getCompanyIntroduceById(request: RequestEntity): LiveData<Result<ResponseEntity<CompanyIntroduceEntity>>> =
        fire(Dispatchers.IO, getCompanyIntroduceByIdBlock(request))


    /**
     * 获取司机推广码
     */
    fun getDriverCode(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, getDriverCodeBlock(request))


    /**
     * 运单电子回单
     */
    fun getElectronicPod(request: RequestEntity): LiveData<Result<ResponseEntity<List<CompanyIdEntity>>>> =
        fire(Dispatchers.IO, getElectronicPodBlock(request))

    /**
     * 获取面签结果。
     */
    fun getFaceSign(request: RequestEntity): LiveData<Result<ResponseEntity<FaceSign>>> =
        fire(Dispatchers.IO, getFaceSignBlock(request))

    /**
     * 获取前补费用单
     */
    fun getFrontMoneyOrder(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, getFrontMoneyOrderBlock(request))


    /**
     * 活动详情
     */
    fun getInfoById(request: RequestEntity): LiveData<Result<ResponseEntity<PartActionEntity>>> =
        fire(Dispatchers.IO, getInfoByIdBlock(request))


    /**
     * 司机出价记录列表
     */
    fun getListBydriverId(request: RequestEntity): LiveData<Result<ResponseEntity<List<BiddingRecordEntity>>>> =
        fire(Dispatchers.IO, getListBydriverIdBlock(request))

    /**
     * 获取登录短信验证码
     */
    fun getLoginSmsCode(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, getLoginSmsCodeBlock(request))


    /**
     * 首页信息
     */
    fun getMainInfo(request: RequestEntity): LiveData<Result<MainResponse>> =
        fire(Dispatchers.IO, getMainInfoBlock(request))


    /**
     * The String payload comes from repositoryGetMixcomNum. No parsing of that string happens in
     * this object.
     */
    fun getMixcomNum(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, getMixcomNumBlock(request))


    /**
     * 获取车主车辆信息
     */
    fun getMyCars(request: RequestEntity): LiveData<Result<ResponseEntity<List<CarInfo>>>> =
        fire(Dispatchers.IO, getMyCarsBlock(request))

    /**
     *我的界面信息
     */
    fun getMyInfo(request: RequestEntity): LiveData<Result<MyInfoResponse>> =
        fire(Dispatchers.IO, getMyInfoBlock(request))


    /**
     * 加油首页信息
     */
    @SuppressLint("SuspiciousIndentation")
    fun getOilMainInfo(request: RequestEntity): LiveData<Result<OilResult>> =
        fire(Dispatchers.IO, getOilMainInfoBlock(request))

    /**
     * 先进事迹
     */
    fun getPacesetter(request: RequestEntity): LiveData<Result<ResponseEntity<PacesetterList>>> =
        fire(Dispatchers.IO, getPacesetterBlock(request))


    /**
     * 获取注册信息
     */
    fun getPartyReg(request: RequestEntity): LiveData<Result<ResponseEntity<PartyUser>>> =
        fire(Dispatchers.IO, getPartyRegBlock(request))


    /**
     * 意见反馈内容
     */
    fun getPartySuggById(request: RequestEntity): LiveData<Result<ResponseEntity<PartyFeedback>>> =
        fire(Dispatchers.IO, getPartySuggByIdBlock(request))


    /**
     * 获取图片信息
     */
    fun getPicInfo(path: String): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, getPicInfoBlock(path))


    /**
     * 获取图片信息
     */
    fun getPicInfo1(request: RequestEntity): LiveData<Result<PicEntity>> =
        fire(Dispatchers.IO, getPicInfo1Block(request))

    /**
     * 获取紧急电话
     */
    fun getServicePhone(request: RequestEntity): LiveData<Result<ResponseEntity<UrgentRes>>> =
        fire(Dispatchers.IO, getServicePhoneBlock(request))


    /**
     * Unlike most methods, the payload is LoginResponse itself rather than a ResponseEntity
     * wrapper. The block calls the package-level fetchSmsLoginInfo, so the facade name and the
     * called name differ.
     */
    fun getSmsLoginInfo(request: RequestEntity): LiveData<Result<LoginResponse>> =
        fire(Dispatchers.IO, getSmsLoginInfoBlock(request))


    /**
     * 企业介绍分页列表
     */
    fun getTPartyCompanyPage(request: RequestEntity): LiveData<Result<ResponseEntity<CompanyIntroduceList>>> =
        fire(Dispatchers.IO, getTPartyCompanyPageBlock(request))

    /**
     * 获取图片上传失败的运单列表
     */
    fun getUploadImgFaileList(request: RequestEntity): LiveData<Result<ResponseEntity<List<UWaybill>>>> =
        fire(Dispatchers.IO, getUploadImgFaileListBlock(request))


    /**
     * 获取司机用户信息
     */
    fun getUserInfo(request: RequestEntity): LiveData<Result<ResponseEntity<UDriver>>> =
        fire(Dispatchers.IO, getUserInfoBlock(request))


    /**
     * 根据ID获取运单
     */
    fun getWaybillByid(request: RequestEntity): LiveData<Result<ResponseEntity<UWaybill>>> =
        fire(Dispatchers.IO, getWaybillByidBlock(request))


    /**
     * 在途运单列表信息
     */
    fun getWaybillInfo(request: RequestEntity): LiveData<Result<ResponseEntity<Records>>> =
        fire(Dispatchers.IO, getWaybillInfoBlock(request))

    /**
     * Has the same Records payload type as getWaybillInfo, but the lambda calls the package-level
     * getWaybillStrive, so the two lists come from different calls.
     */
    fun getWaybillStrive(request: RequestEntity): LiveData<Result<ResponseEntity<Records>>> =
        fire(Dispatchers.IO, getWaybillStriveBlock(request))


    /**
     * Takes no request. getWeatherBlock is built with no arguments, and the unwrapped
     * WeatherResponse is emitted.
     */
    fun getWeather(): LiveData<Result<WeatherResponse>> =
        fire(Dispatchers.IO, getWeatherBlock())



    /**
     * 获取实时天气
     */
    fun getWeatherInfo(): LiveData<Result<LocalWeatherLive>> =
        fire(Dispatchers.IO, getWeatherInfoBlock())


    /**
     * The payload is the unwrapped WithdrawnMainResult, which comes from the package-level
     * getWithdrawnMainInfo.
     */
    fun getWithdrawnMainInfo(request: RequestEntity): LiveData<Result<WithdrawnMainResult>> =
        fire(Dispatchers.IO, getWithdrawnMainInfoBlock(request))


    /**
     * 司机健康校验
     */
    fun healthyValid(request: RequestEntity): LiveData<Result<ResponseEntity<CovidValidResult>>> =
        fire(Dispatchers.IO, healthyValidBlock(request))


    /**
     * 个人帮助列表
     */
    fun helperList(request: RequestEntity): LiveData<Result<ResponseEntity<HelperRecord>>> =
        fire(Dispatchers.IO, helperListBlock(request))


    /**
     * 获取车辆在途状态
     */
    fun inProgress(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, inProgressBlock(request))


    /**
     * 查询是否已面签
     */
    fun isFaceSign(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, isFaceSignBlock(request))


    /**
     * 获取手动签约链接
     */
    fun manualSign(request: RequestEntity): LiveData<Result<ResponseEntity<ManualSignUrl>>> =
        fire(Dispatchers.IO, manualSignBlock(request))


    /**
     * 消息删除
     */
    fun messageDel(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, messageDelBlock(request))


    /**
     * 获取消息
     */
    fun messageGet(request: RequestEntity): LiveData<Result<ResponseEntity<PartyMsgEntity>>> =
        fire(Dispatchers.IO, messageGetBlock(request))


    /**
     * 获取列表
     */
    fun messageList(request: RequestEntity): LiveData<Result<ResponseEntity<PartyMsgList>>> =
        fire(Dispatchers.IO, messageListBlock(request))


    /**
     * 修改单位
     */
    fun modifyUnit(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, modifyUnitBlock(request))


    /**
     * oftenLineBlock calls the package-level oftenLineResult, whose Result is viewed as
     * ResponseEntity<List<OftenLineEntity>>.
     */
    fun oftenLine(request: RequestEntity): LiveData<Result<ResponseEntity<List<OftenLineEntity>>>> =
        fire(Dispatchers.IO, oftenLineBlock(request))


    /**
     * 上传订单在途中图片
     */
    fun orderImg(request: RequestEntity): LiveData<Result<PicUpLoadRes>> =
        fire(Dispatchers.IO, orderImgBlock(request))


    /**
     * 专项主数据
     */
    fun partMainData(request: RequestEntity): LiveData<Result<CouldPartyMain>> =
        fire(Dispatchers.IO, partMainDataBlock(request))


    /**
     * 获取司机申请信息
     */
    fun partyCheck(request: RequestEntity): LiveData<Result<ResponseEntity<PartyUserVerify>>> =
        fire(Dispatchers.IO, partyCheckBlock(request))


    /**
     * 用户注册
     */
    fun partyReg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, partyRegBlock(request))


    /**
     * 获取注册码
     */
    fun partyRegCode(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, partyRegCodeBlock(request))



    /**
     *论坛列表
     */
    fun partyTopicList(request: RequestEntity): LiveData<Result<ResponseEntity<PartyForumData>>> =
        fire(Dispatchers.IO, partyTopicListBlock(request))

    /**
     * 获取意见反馈
     */
    fun partysuggList(request: RequestEntity): LiveData<Result<ResponseEntity<FeedbackList>>> =
        fire(Dispatchers.IO, partysuggListBlock(request))


    /**
     * 获取支付码
     */
    fun payCode(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, payCodeBlock(request))


    /**
     * Emits an unwrapped AppActionEntity produced by the package-level queryActionInfo through
     * queryActionInfoBlock.
     */
    fun queryActionInfo(request: RequestEntity): LiveData<Result<AppActionEntity>> =
        fire(Dispatchers.IO, queryActionInfoBlock(request))


    /**
     * 推送详情
     */
    fun queryAppPushDetails(request: RequestEntity): LiveData<Result<ResponseEntity<AppCommonPushRes>>> =
        fire(Dispatchers.IO, queryAppPushDetailsBlock(request))


    /**
     * 推送消息详情
     */
    fun queryPushInfo(request: RequestEntity): LiveData<Result<ResponseEntity<AppCommonPushRes>>> =
        fire(Dispatchers.IO, queryPushInfoBlock(request))


    /**
     * 司机实名认证
     */
    fun realname(request: RequestEntity): LiveData<Result<ResponseEntity<UDriver>>> =
        fire(Dispatchers.IO, realnameBlock(request))


    /**
     * 上传司机实名认证信息到系统进行校验。
     */
    fun realnameAuth(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, realnameAuthBlock(request))


    /**
     * 重新注册
     */
    fun reg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, regBlock(request))


    /**
     * 保存用户信息
     */
    fun register(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, registerBlock(request))


    /**
     * 添加评论
     */
    fun repliesAdd(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, repliesAddBlock(request))


    /**
     * 删除评论
     */
    fun repliesDel(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, repliesDelBlock(request))


    /**
     * 获取评论列表
     */
    fun repliesList(request: RequestEntity): LiveData<Result<ResponseEntity<RepliesListEntity>>> =
        fire(Dispatchers.IO, repliesListBlock(request))


    /**
     * Forwards the request through saveAliPayResultBlock to the package-level saveAliPayResult,
     * and the response string comes back inside a ResponseEntity.
     */
    fun saveAliPayResult(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, saveAliPayResultBlock(request))


    /**
     * The fully qualified name is needed because, inside the object, a bare saveBydriver(request)
     * would resolve to this member and call itself forever. The returned LiveData is built by that
     * package-level function, not by this object's fire.
     */
    fun saveBydriver(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        com.quamero.jalnovan.logic.saveBydriver(request)


    /**
     * 保存面签结果
     */
    fun saveFaceSign(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        com.quamero.jalnovan.logic.saveFaceSign(request)






    /**
     * 积分收入
     */
    fun scoreIncome(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        com.quamero.jalnovan.logic.scoreIncome(request)


    /**
     * 积分排名
     */
    fun scoreIncomeSum(request: RequestEntity): LiveData<Result<ResponseEntity<List<IntegralRank>>>> =
        com.quamero.jalnovan.logic.scoreIncomeSum(request)


    /**
     * Uses the same qualified forwarding as saveBydriver, so the dispatcher and the LiveData come
     * from the package-level scoreRulePage.
     */
    fun scoreRulePage(request: RequestEntity): LiveData<Result<ResponseEntity<IntroduceRuleList>>> =
        com.quamero.jalnovan.logic.scoreRulePage(request)


    /**
     * 获取司机积分
     */
    fun scoreaccount(request: RequestEntity): LiveData<Result<ResponseEntity<UserIntegralEntity>>> =
        com.quamero.jalnovan.logic.scoreaccount(request)


    /**
     * 积分变更
     */
    fun scorechange(request: RequestEntity): LiveData<Result<ResponseEntity<IntegralRrcordList>>> =
        com.quamero.jalnovan.logic.scorechange(request)


    /**
     * 获取兑换礼物列表
     */
    fun scoregift(request: RequestEntity): LiveData<Result<ResponseEntity<IntegralGiftList>>> =
        com.quamero.jalnovan.logic.scoregift(request)


    /**
     * 兑换奖品
     */
    fun scoreorder(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, scoreorderBlock(request))


    /**
     * 获取兑换奖品列表
     */
    fun scoreorderPage(request: RequestEntity): LiveData<Result<ResponseEntity<IntegralExchangeList>>> =
        fire(Dispatchers.IO, scoreorderPageBlock(request))


    /**
     * 卸货运单信息
     */
    fun servedWaybill(request: RequestEntity): LiveData<Result<WaybillUnLoadResult>> =
        fire(Dispatchers.IO, servedWaybillBlock(request))


    /**
     * Unlike scoreIncome, which forwards by qualified name, this one goes through fire on
     * Dispatchers.IO via signInScoreIncomeBlock.
     */
    fun signInScoreIncome(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, signInScoreIncomeBlock(request))


    /**
     * 货源详情
     */
    fun sourceDetail(request: RequestEntity): LiveData<Result<ResponseEntity<UWaybill>>> =
        fire(Dispatchers.IO, sourceDetailBlock(request))


    /**
     * 提交提现
     */
    fun submitWithdraw(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, submitWithdrawBlock(request))


    /**
     * 添加意见反馈
     */
    fun suggAdd(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, suggAddBlock(request))


    /**
     *获取意见反馈列表
     */
    fun suggList(request: RequestEntity): LiveData<Result<ResponseEntity<SuggRecord>>> =
        fire(Dispatchers.IO, suggListBlock(request))


    /**
     * 意见反馈编辑
     */
    fun suggUpdate(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, suggUpdateBlock(request))


    /**
     * 接单
     */
    fun takeWaybill(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, takeWaybillBlock(request))

    /**
     * 任务详情
     */
    fun taskDetails(request: RequestEntity): LiveData<Result<ResponseEntity<UTaskPlan>>> =
        fire(Dispatchers.IO, taskDetailsBlock(request))


    /**
     * 任务分页列表
     */
    fun taskPage(request: RequestEntity): LiveData<Result<ResponseEntity<TaskRecords>>> =
        fire(Dispatchers.IO, taskPageBlock(request))


    /**
     * 添加Party论坛信息
     */
    fun topicAdd(entity: AddPartyForumEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, topicAddBlock(entity))


    /**
     * 删除 Part 论坛信息
     */
    fun topicDel(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, topicDelBlock(request))


    /**
     * 获取论坛信息
     */
    fun topicGet(request: RequestEntity): LiveData<Result<ResponseEntity<PartyForumEntity>>> =
        fire(Dispatchers.IO, topicGetBlock(request))


    /**
     * Party论坛用户点赞
     */
    fun topicLike(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, topicLikeBlock(request))


    /**
     * 获取用户的论坛留言
     */
    fun topicUser(request: RequestEntity): LiveData<Result<ResponseEntity<PartyForumData>>> =
        fire(Dispatchers.IO, topicUserBlock(request))


    /**
     * 获取统计结果
     */
    fun totalRes(request: RequestEntity): LiveData<Result<ResponseEntity<TotalRes>>> =
        fire(Dispatchers.IO, totalResBlock(request))


    /**
     * The ActionRecord payload comes from the package-level tpartyactivities through
     * tpartyactivitiesBlock.
     */
    fun tpartyactivities(request: RequestEntity): LiveData<Result<ResponseEntity<ActionRecord>>> =
        fire(Dispatchers.IO, tpartyactivitiesBlock(request))


    /**
     * 上传银行卡图片
     */
    fun upLoadBankImg(request: RequestEntity): LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        fire(Dispatchers.IO, upLoadBankImgBlock(request))

    /**
     * 上传通用图片
     */
    fun upLoadCommonImg(request: RequestEntity): LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        fire(Dispatchers.IO, upLoadCommonImgBlock(request))


    /**
     * 上传订单图片
     */
    fun upLoadOrderImg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, upLoadOrderImgBlock(request))


    /**
     * 提货图片上传
     */
    fun upLoadPickUpImg(request: RequestEntity): LiveData<Result<ResponseEntity<*>>> =
        fire(Dispatchers.IO, upLoadPickUpImgBlock(request))


    /**
     *上传认证图片
     */
    fun upLoadRzImg(request: RequestEntity): LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        fire(Dispatchers.IO, upLoadRzImgBlock(request))


    /**
     * 上传意见反馈图片
     */
    fun upLoadSuggImg(request: RequestEntity): LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        fire(Dispatchers.IO, upLoadSuggImgBlock(request))


    /**
     * 更新ALCT信息
     */
    fun updateAlctMsg(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, updateAlctMsgBlock(request))


    /**
     * 修改车辆信息
     */
    fun updateCarinfo(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, updateCarinfoBlock(request))


    /**
     * 修改消息状态
     */
    fun updateMsgStatus(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, updateMsgStatusBlock(request))


    /**
     * 上传提货磅单和提货单
     */
    fun updatePickupPundWeighImg(request: RequestEntity): LiveData<Result<ResponseEntity<*>>> =
        fire(Dispatchers.IO, updatePickupPundWeighImgBlock(request))


    /**
     * 设置钱包支付密码
     */
    fun updatePursePwd(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, updatePursePwdBlock(request))


    /**
     * 设置用户登录密码
     */
    fun updateUserPwd(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, updateUserPwdBlock(request))


    /**
     * The lowercase uploadPartyForumImgBlock factory wraps a call to the separately named
     * UploadPartyForumImgBlock. The result is typed as UpLoadImgResponse.
     */
    fun uploadPartyForumImg(request: RequestEntity): LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        fire(Dispatchers.IO, uploadPartyForumImgBlock(request))


    /**
     *上传头像
     */
    fun uploadUserImg(request: RequestEntity): LiveData<Result<ResponseEntity<*>>> =
        fire(Dispatchers.IO, uploadUserImgBlock(request))


    /**
     * 分页查询垫资记录
     */
    fun userFrontMoneyPage(request: RequestEntity): LiveData<Result<ResponseEntity<FrontMoneyBillRecord>>> =
        fire(Dispatchers.IO, userFrontMoneyPageBlock(request))


    /**
     * 用户登陆
     */
    fun userLogin(request: RequestEntity): LiveData<Result<LoginResponse>> =
        fire(Dispatchers.IO, userLoginBlock(request))


    /**
     * 用户解除锁
     */
    fun usersLock(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, usersLockBlock(request))


    /**
     * List payload of WaybillOther, taken from the package-level uwaybillOtherList and cast to
     * this type without checks.
     */
    fun uwaybillOtherList(request: RequestEntity): LiveData<Result<ResponseEntity<List<WaybillOther>>>> =
        fire(Dispatchers.IO, uwaybillOtherListBlock(request))


    /**
     * 获取验证短信
     */
    fun validCode(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, validCodeBlock(request))


    /**
     * 检测版本
     */
    fun versionCheck(request: RequestEntity): LiveData<Result<ResponseEntity<UpdateInfo>>> =
        fire(Dispatchers.IO, versionCheckBlock(request))


    /**
     * 运单详情
     */
    fun waybillDetailInfo(request: RequestEntity): LiveData<Result<WaybillDetailRes>> =
        fire(Dispatchers.IO, waybillDetailInfoBlock(request))


    /**
     * 运单评价
     */
    fun waybillEval(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, waybillEvalBlock(request))


    /**
     * 月运单详情情况
     */
    fun waybillMonthRes(request: RequestEntity): LiveData<Result<ResponseEntity<MonthResVo>>> =
        fire(Dispatchers.IO, waybillMonthResBlock(request))


    /**
     * 系统单搜索
     */
    fun waybillSystem(request: RequestEntity): LiveData<Result<ResponseEntity<String>>> =
        fire(Dispatchers.IO, waybillSystemBlock(request))


    /**
     * 年度运单统计
     */
    fun waybillYearRes(request: RequestEntity): LiveData<Result<ResponseEntity<WaybillYearVo>>> =
        fire(Dispatchers.IO, waybillYearResBlock(request))


    /**
     * Emits a ResponseEntity<Boolean>. The Boolean is produced by the package-level withdrawValid,
     * not computed here.
     */
    fun withdrawValid(request: RequestEntity): LiveData<Result<ResponseEntity<Boolean>>> =
        fire(Dispatchers.IO, withdrawValidBlock(request))


    /**
     * 查询物流运营账户
     */
    fun wlhyAccount(request: RequestEntity): LiveData<Result<ResponseEntity<WlhyAccount>>> =
        fire(Dispatchers.IO, wlhyAccountBlock(request))


    /**
     *已提现记录
     */
    fun yitixian(request: RequestEntity): LiveData<Result<ResponseEntity<WithdrawnRecord>>> =
        fire(Dispatchers.IO, yitixianBlock(request))

    /** 公司工商信息（getCompanyBusinessInfo 的调用名） */
    fun companyBusiness(request: RequestEntity) = getCompanyBusinessInfo(request)

    /** 运单列表（getWaybillInfo 的调用名） */
    fun loadWaybillInfo(request: RequestEntity) = getWaybillInfo(request)

    /** 银行卡列表（getBankCardList 的调用名） */
    fun loadBankCardList(request: RequestEntity) = getBankCardList(request)

    /** 人脸核验签名（getFaceSign 的调用名） */
    fun getIdentityFace(request: RequestEntity) = getFaceSign(request)

    /** 人脸核验结果（isFaceSign 的调用名） */
    fun getIdentityFaceResult(request: RequestEntity) = isFaceSign(request)
}

/**
 * Combines an image download and a waybill lookup into one PicEntity. It is the function wrapped
 * by getPicInfo1Block, so Repository.getPicInfo1 emits its Result. Both responses must be non-null
 * for success.
 */
suspend fun getPicInfo1(entity: RequestEntity): Result<PicEntity> {
    // coroutineScope makes the async children complete or fail together. Any exception, such as
    // the one raised for a missing path key, leaves this function as a throw rather than becoming
    // a failure Result.
    return coroutineScope {
        val picDeferred = async {
            // The !! throws NullPointerException when the request map has no path entry, before
            // any network call is made. The key stays in the map that is later sent to
            // getWaybillById.
            AppNetWork.getPicInfo(entity.map["path"]!!)
        }
        // This await happens before the second async starts, so the two requests run one after the
        // other. The total time is roughly the image time plus the waybill time.
        val response1 = picDeferred.await()

        // Receives the request's headers and its whole map, including the path entry.
        val waybillById = async {
            AppNetWork.getWaybillById(entity.headers, entity.map)
        }

        val response2 = waybillById.await()
        // Either null response leads to the failure branch. For example, a missing image with a
        // present waybill still gives failure.
        if (response1 != null && response2 != null) {
            // use closes the byte stream after decoding, even if decoding or conversion throws.
            // Its lambda's last value, the success Result, is what coroutineScope returns.
            response1.byteStream().use {
                // decodeStream reads the whole stream into an in-memory Bitmap. The next line
                // re-encodes that Bitmap to Base64 through PhotoUtils rather than passing the raw
                // bytes through.
                val bitmap = BitmapFactory.decodeStream(it)
                // PicEntity pairs the Base64 text with the data field of the waybill response.
                val picEntity = PicEntity(PhotoUtils.bitmapToBase64(bitmap), response2.data)
                Result.success(picEntity)
            }
        } else {
            // The message is the same whichever response was null, so it does not say which
            // request came back empty.
            Result.failure(RuntimeException("response  is null"))
        }
    }
}

/**
 * Checks the response content rather than only its presence. Success needs a non-null response
 * whose code is 0, and this is the function wrapped by getServicePhoneBlock.
 */
suspend fun getServicePhone(entity: RequestEntity): Result<ResponseEntity<*>> {
    // Only the headers are sent; the request map is not used by this call.
    val response = AppNetWork.getServicePhone(entity.headers)
    // Worked case: code 0 gives success carrying the whole ResponseEntity, while code 1 with msg
    // "busy" gives a failure whose exception message is "busy".
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        // With a null response, or with a null msg, calling toString on null yields the text null
        // as the exception message.
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}

/** 在指定的协程上下文中执行请求，并通过 LiveData 发出结果（供 *Action 文件使用） */
fun <T> fire(context: CoroutineContext, block: suspend () -> Result<T>): LiveData<Result<T>> =
    liveData(context, block = fireBlock(block))

/**
 * Adapts a plain suspend block into the receiver lambda that liveData expects, passing its
 * LiveDataScope on to repositoryFire, which handles emission. It is shared by the member fire and
 * the package-level fire.
 */
private fun <T> fireBlock(block: suspend () -> Result<T>): suspend LiveDataScope<Result<T>>.() -> Unit =
    { repositoryFire(block) }

/** Runs one endpoint call and returns its Result (exceptions reach the caller, e.g. fire). */
suspend fun <T> serviceCall(block: suspend () -> Result<T>): Result<T> = block()

/**
 * Called once, on the first access to Repository.defaultDispatcher, because that property is lazy.
 */
private fun createDefaultDispatcher() = RepositoryDefaultDispatcher()

/**
 * Called once, on the first access to Repository.externalScope, which is the first
 * addWaybillRemind or delWaybillRemind call.
 */
private fun createExternalScope() = RepositoryExternalScope()

/** The endpoint functions return raw ResponseEntity<*>; the facade declares the data type. */
@Suppress("UNCHECKED_CAST")
private fun <T> block(impl: suspend () -> Result<*>) = impl as suspend () -> Result<T>

/**
 * Pattern for the ...Block factories: wrap one package-level call in a lambda and pass it to
 * block<T>. T is inferred from the facade's fire call, so here it becomes ResponseEntity<String>.
 * Nothing runs when the factory is called, only when fire's LiveData invokes the lambda.
 */
private fun <T> addAlipayAccountBlock(request: RequestEntity) = block<T> { addAlipayAccount(request) }
/**
 * addBanlCard here is the package-level function. The Repository member of the same name is not in
 * scope at top level without a qualifier, so this does not call back into the facade.
 */
private fun <T> addBanlCardBlock(request: RequestEntity) = block<T> { addBanlCard(request) }
private fun <T> addCarBlock(request: RequestEntity) = block<T> { addCar(request) }
private fun <T> addNewCarBlock(request: RequestEntity) = block<T> { addNewCar(request) }
private fun <T> addPartySuggBlock(request: RequestEntity) = block<T> { addPartySugg(request) }
/**
 * Not a factory: this suspend function performs the local update directly and returns whatever the
 * package-level addWaybillRemind returns. It is called only from the coroutine launched by
 * Repository.addWaybillRemind.
 */
private suspend fun addWaybillRemindBlock(waybill: UWaybill) = addWaybillRemind(waybill)
/**
 * T is inferred as ResponseEntity<TaskWaybillRemindVo> from Repository.addwaybillStrive.
 */
private fun <T> addwaybillStriveBlock(request: RequestEntity) = block<T> { addwaybillStrive(request) }
private fun <T> alctConfirmInvoiceBlock(request: RequestEntity) = block<T> { alctConfirmInvoice(request) }
private fun <T> appPushPageBlock(request: RequestEntity) = block<T> { appPushPage(request) }
private fun <T> appointWaybillBlock(request: RequestEntity) = block<T> { appointWaybill(request) }
private fun <T> biddingRecordDelByIdBlock(request: RequestEntity) = block<T> { biddingRecordDelById(request) }
private fun <T> carSearchBlock(request: RequestEntity) = block<T> { carSearch(request) }
private fun <T> checkDriverCertBlock(request: RequestEntity) = block<T> { checkDriverCert(request) }
private fun <T> checkDriverModifyUnitBlock(request: RequestEntity) = block<T> { checkDriverModifyUnit(request) }
private fun <T> checkDriverPayResBlock(request: RequestEntity) = block<T> { checkDriverPayRes(request) }
private fun <T> checkOwnerPayResBlock(request: RequestEntity) = block<T> { checkOwnerPayRes(request) }
/**
 * From here several factories call functions with a Request suffix instead of the facade's own
 * name.
 */
private fun <T> completeActivitiesBlock(request: RequestEntity) = block<T> { completeActivitiesRequest(request) }
private fun <T> containerBindInfoBlock(request: RequestEntity) = block<T> { containerBindInfoRequest(request) }
private fun <T> contractListBlock(request: RequestEntity) = block<T> { contractListRequest(request) }
private fun <T> contractPreviewBlock(request: RequestEntity) = block<T> { contractPreviewRequest(request) }
private fun <T> covidHealthBlock(request: RequestEntity) = block<T> { covidHealthRequest(request) }
/**
 * RepositoryCovidNuclein is called with the request and its return value is invoked with no
 * arguments. Both steps sit inside the lambda, so neither happens until fire runs the block.
 */
private fun <T> covidNucleinBlock(request: RequestEntity) = block<T> { RepositoryCovidNuclein(request)() }
private fun <T> daitixianBlock(request: RequestEntity) = block<T> { RepositoryDaitixian(request)() }
private fun <T> deductContractPreviewBlock(request: RequestEntity) = block<T> { RepositoryDeductContractPreview(request)() }
private fun <T> deductPageBlock(request: RequestEntity) = block<T> { RepositoryDeductPage(request)() }
private fun <T> delCardBlock(request: RequestEntity) = block<T> { RepositoryDelCard(request)() }
private fun <T> delMsgBlock(request: RequestEntity) = block<T> { RepositoryDelMsg(request)() }
/**
 * Mirror of addWaybillRemindBlock. It is called only from the coroutine launched by
 * Repository.delWaybillRemind.
 */
private suspend fun delWaybillRemindBlock(waybill: UWaybill) = delWaybillRemind(waybill)
private fun <T> deleteCarinfoBlock(request: RequestEntity) = block<T> { deleteCarinfo(request) }
private fun <T> deletePartySuggByIdBlock(request: RequestEntity) = block<T> { deletePartySuggById(request) }
private fun <T> detailsMainInfoBlock(request: RequestEntity) = block<T> { detailsMainInfo(request) }
/**
 * T becomes WaybillPickResult, an unwrapped payload, because Repository.distributionWaybill
 * declares no ResponseEntity around it.
 */
private fun <T> distributionWaybillBlock(request: RequestEntity) = block<T> { distributionWaybill(request) }
private fun <T> driverAccountBlock(request: RequestEntity) = block<T> { driverAccount(request) }
private fun <T> driverAgreeBlock(request: RequestEntity) = block<T> { driverAgree(request) }
private fun <T> driverHeartBlock(request: RequestEntity) = block<T> { driverHeart(request) }
private fun <T> driverMsgBlock(request: RequestEntity) = block<T> { driverMsg(request) }
/**
 * From here several factories call repository-prefixed package functions rather than the facade's
 * names.
 */
private fun <T> ereceiptBlock(request: RequestEntity) = block<T> { repositoryEreceipt(request) }
private fun <T> findFuelsBlock(request: RequestEntity) = block<T> { repositoryFindFuels(request) }
private fun <T> findStationBlock(request: RequestEntity) = block<T> { repositoryFindStation(request) }
private fun <T> getAccountByCodeBlock(request: RequestEntity) = block<T> { repositoryGetAccountByCode(request) }
/**
 * T is inferred as ResponseEntity<Int>, so the count arrives boxed inside the response wrapper.
 */
private fun <T> getActivitiesNumBlock(request: RequestEntity) = block<T> { repositoryGetActivitiesNum(request) }
private fun <T> getBankCardListBlock(request: RequestEntity) = block<T> { repositoryGetBankCardList(request) }
private fun <T> getBankNamesBlock(request: RequestEntity) = block<T> { repositoryGetBankNames(request) }
private fun <T> getCarInfoBlock(request: RequestEntity) = block<T> { getCarInfo(request) }
private fun <T> getCompanyBusinessInfoBlock(request: RequestEntity) = block<T> { getCompanyBusinessInfo(request) }
private fun <T> getCompanyIntroduceByIdBlock(request: RequestEntity) = block<T> { getCompanyIntroduceById(request) }
private fun <T> getDriverCodeBlock(request: RequestEntity) = block<T> { getDriverCode(request) }
private fun <T> getElectronicPodBlock(request: RequestEntity) = block<T> { getElectronicPod(request) }
/**
 * End of an alias chain: Repository.getIdentityFace calls getFaceSign, which builds this factory,
 * which calls repositoryGetFaceSign.
 */
private fun <T> getFaceSignBlock(request: RequestEntity) = block<T> { repositoryGetFaceSign(request) }
private fun <T> getFrontMoneyOrderBlock(request: RequestEntity) = block<T> { repositoryGetFrontMoneyOrder(request) }
private fun <T> getInfoByIdBlock(request: RequestEntity) = block<T> { repositoryGetInfoById(request) }
private fun <T> getListBydriverIdBlock(request: RequestEntity) = block<T> { repositoryGetListBydriverId(request) }
private fun <T> getLoginSmsCodeBlock(request: RequestEntity) = block<T> { repositoryGetLoginSmsCode(request) }
/**
 * T is the unwrapped MainResponse declared by Repository.getMainInfo.
 */
private fun <T> getMainInfoBlock(request: RequestEntity) = block<T> { repositoryGetMainInfo(request) }
private fun <T> getMixcomNumBlock(request: RequestEntity) = block<T> { repositoryGetMixcomNum(request) }
private fun <T> getMyCarsBlock(request: RequestEntity) = block<T> { repositoryGetMyCars(request) }
private fun <T> getMyInfoBlock(request: RequestEntity) = block<T> { getMyInfo(request) }
private fun <T> getOilMainInfoBlock(request: RequestEntity) = block<T> { getOilMainInfo(request) }
private fun <T> getPacesetterBlock(request: RequestEntity) = block<T> { getPacesetter(request) }
private fun <T> getPartyRegBlock(request: RequestEntity) = block<T> { getPartyReg(request) }
private fun <T> getPartySuggByIdBlock(request: RequestEntity) = block<T> { getPartySuggById(request) }
/**
 * Wraps getPicInfo1 above, whose Result<PicEntity> already matches Repository.getPicInfo1's
 * declared type, so the cast changes nothing. A missing path key surfaces as an exception thrown
 * from this lambda.
 */
private fun <T> getPicInfo1Block(request: RequestEntity) = block<T> { getPicInfo1(request) }
/**
 * Takes the path string alone. getPicInfo here is the package-level function with a String
 * parameter, not the Repository member.
 */
private fun <T> getPicInfoBlock(path: String) = block<T> { getPicInfo(path) }
/**
 * Calls getServicePhone above. Its Result<ResponseEntity<*>> is only relabelled as
 * ResponseEntity<UrgentRes>, and no conversion of the data happens here.
 */
private fun <T> getServicePhoneBlock(request: RequestEntity) = block<T> { getServicePhone(request) }
/**
 * From here several factories call fetch-prefixed functions, so searching by the facade name will
 * not find the implementation.
 */
private fun <T> getSmsLoginInfoBlock(request: RequestEntity) = block<T> { fetchSmsLoginInfo(request) }
private fun <T> getTPartyCompanyPageBlock(request: RequestEntity) = block<T> { fetchTPartyCompanyPage(request) }
private fun <T> getUploadImgFaileListBlock(request: RequestEntity) = block<T> { fetchUploadImgFaileList(request) }
private fun <T> getUserInfoBlock(request: RequestEntity) = block<T> { fetchUserInfo(request) }
private fun <T> getWaybillByidBlock(request: RequestEntity) = block<T> { getWaybillByid(request) }
private fun <T> getWaybillInfoBlock(request: RequestEntity) = block<T> { getWaybillInfo(request) }
private fun <T> getWaybillStriveBlock(request: RequestEntity) = block<T> { getWaybillStrive(request) }
/**
 * Takes no request and passes none to the package-level getWeather.
 */
private fun <T> getWeatherBlock() = block<T> { getWeather() }
/**
 * T is LocalWeatherLive, so the AMap weather object is emitted without a ResponseEntity wrapper.
 */
private fun <T> getWeatherInfoBlock() = block<T> { getWeatherInfo() }
private fun <T> getWithdrawnMainInfoBlock(request: RequestEntity) = block<T> { getWithdrawnMainInfo(request) }
/**
 * Same two-step call as RepositoryCovidNuclein: build with the request, then invoke the result
 * inside the lambda.
 */
private fun <T> healthyValidBlock(request: RequestEntity) = block<T> { RepositoryHealthyValid(request)() }
private fun <T> helperListBlock(request: RequestEntity) = block<T> { RepositoryHelperList(request)() }
private fun <T> inProgressBlock(request: RequestEntity) = block<T> { RepositoryInProgress(request)() }
private fun <T> isFaceSignBlock(request: RequestEntity) = block<T> { RepositoryIsFaceSign(request)() }
private fun <T> manualSignBlock(request: RequestEntity) = block<T> { RepositoryManualSign(request)() }
private fun <T> messageDelBlock(request: RequestEntity) = block<T> { RepositoryMessageDel(request)() }
private fun <T> messageGetBlock(request: RequestEntity) = block<T> { RepositoryMessageGet(request)() }
private fun <T> messageListBlock(request: RequestEntity) = block<T> { RepositoryMessageList(request)() }
/**
 * Calls modifyUnitResult, whose name differs from the facade's modifyUnit.
 */
private fun <T> modifyUnitBlock(request: RequestEntity) = block<T> { modifyUnitResult(request) }
private fun <T> oftenLineBlock(request: RequestEntity) = block<T> { oftenLineResult(request) }
/**
 * Follows the two-step call, and its Result is viewed as the unwrapped PicUpLoadRes that
 * Repository.orderImg declares.
 */
private fun <T> orderImgBlock(request: RequestEntity) = block<T> { RepositoryOrderImg(request)() }
private fun <T> partMainDataBlock(request: RequestEntity) = block<T> { partMainData(request) }
private fun <T> partyCheckBlock(request: RequestEntity) = block<T> { partyCheck(request) }
private fun <T> partyRegBlock(request: RequestEntity) = block<T> { partyReg(request) }
private fun <T> partyRegCodeBlock(request: RequestEntity) = block<T> { partyRegCode(request) }
private fun <T> partyTopicListBlock(request: RequestEntity) = block<T> { partyTopicList(request) }
private fun <T> partysuggListBlock(request: RequestEntity) = block<T> { partysuggList(request) }
private fun <T> payCodeBlock(request: RequestEntity) = block<T> { payCode(request) }
/**
 * T is the unwrapped AppActionEntity. The package-level queryActionInfo is called with the request
 * unchanged.
 */
private fun <T> queryActionInfoBlock(request: RequestEntity) = block<T> { queryActionInfo(request) }
private fun <T> queryAppPushDetailsBlock(request: RequestEntity) = block<T> { queryAppPushDetails(request) }
private fun <T> queryPushInfoBlock(request: RequestEntity) = block<T> { queryPushInfo(request) }
private fun <T> realnameAuthBlock(request: RequestEntity) = block<T> { realnameAuth(request) }
private fun <T> realnameBlock(request: RequestEntity) = block<T> { realname(request) }
private fun <T> regBlock(request: RequestEntity) = block<T> { reg(request) }
private fun <T> registerBlock(request: RequestEntity) = block<T> { register(request) }
private fun <T> repliesAddBlock(request: RequestEntity) = block<T> { repliesAdd(request) }
private fun <T> repliesDelBlock(request: RequestEntity) = block<T> { repliesDel(request) }
private fun <T> repliesListBlock(request: RequestEntity) = block<T> { repliesList(request) }
/**
 * Forwards to the package-level saveAliPayResult, whose Result is cast to ResponseEntity<String>.
 */
private fun <T> saveAliPayResultBlock(request: RequestEntity) = block<T> { saveAliPayResult(request) }
private fun <T> scoreorderBlock(request: RequestEntity) = block<T> { scoreorder(request) }
private fun <T> scoreorderPageBlock(request: RequestEntity) = block<T> { scoreorderPage(request) }
private fun <T> servedWaybillBlock(request: RequestEntity) = block<T> { servedWaybill(request) }
private fun <T> signInScoreIncomeBlock(request: RequestEntity) = block<T> { signInScoreIncome(request) }
/**
 * The ...Lambda callables follow the same two-step call as the Repository-prefixed ones: build
 * with the request, then invoke when fire runs the block.
 */
private fun <T> sourceDetailBlock(request: RequestEntity) = block<T> { SourceDetailLambda(request)() }
private fun <T> submitWithdrawBlock(request: RequestEntity) = block<T> { SubmitWithdrawLambda(request)() }
private fun <T> suggAddBlock(request: RequestEntity) = block<T> { SuggAddLambda(request)() }
/**
 * T is ResponseEntity<SuggRecord>, inferred from Repository.suggList.
 */
private fun <T> suggListBlock(request: RequestEntity) = block<T> { SuggListLambda(request)() }
private fun <T> suggUpdateBlock(request: RequestEntity) = block<T> { SuggUpdateLambda(request)() }
private fun <T> takeWaybillBlock(request: RequestEntity) = block<T> { TakeWaybillLambda(request)() }
private fun <T> taskDetailsBlock(request: RequestEntity) = block<T> { TaskDetailsLambda(request)() }
private fun <T> taskPageBlock(request: RequestEntity) = block<T> { TaskPageLambda(request)() }
/**
 * The only factory taking an AddPartyForumEntity instead of a RequestEntity. The entity is
 * forwarded unchanged to the package-level topicAdd.
 */
private fun <T> topicAddBlock(entity: AddPartyForumEntity) = block<T> { topicAdd(entity) }
private fun <T> topicDelBlock(request: RequestEntity) = block<T> { topicDel(request) }
private fun <T> topicGetBlock(request: RequestEntity) = block<T> { topicGet(request) }
private fun <T> topicLikeBlock(request: RequestEntity) = block<T> { topicLike(request) }
private fun <T> topicUserBlock(request: RequestEntity) = block<T> { topicUser(request) }
/**
 * T is ResponseEntity<TotalRes>, and the package-level totalRes receives the request as given.
 */
private fun <T> totalResBlock(request: RequestEntity) = block<T> { totalRes(request) }
private fun <T> tpartyactivitiesBlock(request: RequestEntity) = block<T> { tpartyactivities(request) }
private fun <T> upLoadBankImgBlock(request: RequestEntity) = block<T> { upLoadBankImg(request) }
private fun <T> upLoadCommonImgBlock(request: RequestEntity) = block<T> { upLoadCommonImg(request) }
private fun <T> upLoadOrderImgBlock(request: RequestEntity) = block<T> { upLoadOrderImg(request) }
private fun <T> upLoadPickUpImgBlock(request: RequestEntity) = block<T> { upLoadPickUpImg(request) }
private fun <T> upLoadRzImgBlock(request: RequestEntity) = block<T> { upLoadRzImg(request) }
private fun <T> upLoadSuggImgBlock(request: RequestEntity) = block<T> { upLoadSuggImg(request) }
private fun <T> updateAlctMsgBlock(request: RequestEntity) = block<T> { updateAlctMsg(request) }
private fun <T> updateCarinfoBlock(request: RequestEntity) = block<T> { updateCarinfo(request) }
private fun <T> updateMsgStatusBlock(request: RequestEntity) = block<T> { updateMsgStatus(request) }
/**
 * Calls repositoryUpdatePickupPundWeighImg. The facade declares ResponseEntity<*>, so T leaves the
 * data type open.
 */
private fun <T> updatePickupPundWeighImgBlock(request: RequestEntity) = block<T> { repositoryUpdatePickupPundWeighImg(request) }
private fun <T> updatePursePwdBlock(request: RequestEntity) = block<T> { repositoryUpdatePursePwd(request) }
private fun <T> updateUserPwdBlock(request: RequestEntity) = block<T> { repositoryUpdateUserPwd(request) }
/**
 * The lowercase name is this private factory. UploadPartyForumImgBlock with a capital U is a
 * different callable, since Kotlin names are case-sensitive, and it is invoked in two steps like
 * the Repository-prefixed ones.
 */
private fun <T> uploadPartyForumImgBlock(request: RequestEntity) = block<T> { UploadPartyForumImgBlock(request)() }
private fun <T> uploadUserImgBlock(request: RequestEntity) = block<T> { uploadUserImg(request) }
private fun <T> userFrontMoneyPageBlock(request: RequestEntity) = block<T> { userFrontMoneyPage(request) }
/**
 * T is LoginResponse, so the login result is emitted without a ResponseEntity wrapper.
 */
private fun <T> userLoginBlock(request: RequestEntity) = block<T> { userLogin(request) }
private fun <T> usersLockBlock(request: RequestEntity) = block<T> { usersLock(request) }
private fun <T> uwaybillOtherListBlock(request: RequestEntity) = block<T> { uwaybillOtherList(request) }
/**
 * Forwards to the package-level validCode. The String payload type comes only from
 * Repository.validCode's signature.
 */
private fun <T> validCodeBlock(request: RequestEntity) = block<T> { validCode(request) }
private fun <T> versionCheckBlock(request: RequestEntity) = block<T> { versionCheck(request) }
private fun <T> waybillDetailInfoBlock(request: RequestEntity) = block<T> { waybillDetailInfo(request) }
private fun <T> waybillEvalBlock(request: RequestEntity) = block<T> { waybillEval(request) }
private fun <T> waybillMonthResBlock(request: RequestEntity) = block<T> { waybillMonthRes(request) }
private fun <T> waybillSystemBlock(request: RequestEntity) = block<T> { waybillSystem(request) }
private fun <T> waybillYearResBlock(request: RequestEntity) = block<T> { waybillYearRes(request) }
private fun <T> withdrawValidBlock(request: RequestEntity) = block<T> { withdrawValid(request) }
private fun <T> wlhyAccountBlock(request: RequestEntity) = block<T> { wlhyAccount(request) }
/**
 * Last of the factories. Like the others, it builds a lambda and does no work until the LiveData
 * from Repository.yitixian is observed.
 */
private fun <T> yitixianBlock(request: RequestEntity) = block<T> { yitixian(request) }
