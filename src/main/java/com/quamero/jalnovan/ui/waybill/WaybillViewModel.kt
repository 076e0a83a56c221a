/*
 * Holds the state of the driver's waybill screens and turns each screen action into a repository
 * call through LiveData. Each action method stores a RequestEntity in a private MutableLiveData
 * trigger. The matching public switchMap output then calls the Repository function of the same
 * name with that request and forwards whatever LiveData it returns. A screen therefore calls the
 * action method and observes the paired output. Plain fields carry the current waybill, bank card,
 * face-check results, and photo or edit modes between screens, and clearTempData resets part of
 * them.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.ContainerEntity
import com.quamero.jalnovan.logic.model.FaceSign
import com.quamero.jalnovan.logic.model.FaceSignResult
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList

/**
 * Extends ViewModel, so the triggers, lists and selection fields outlive configuration changes and
 * last as long as the owning screen scope.
 */
class WaybillViewModel : ViewModel() {
    //刷新 运单 liveData
    private val refreshLiveData = MutableLiveData<RequestEntity>()

    //加载更多 运单 liveData
    private val loadMoreLiveData = MutableLiveData<RequestEntity>()

    //获取银行卡列表 liveData
    private val bankCardListLiveData = MutableLiveData<RequestEntity>()

    //动态人脸抓拍失败 liveData
    private val isFaceSignLiveData = MutableLiveData<RequestEntity>()

    //接单 liveData
    private val takeWaybillLiveData = MutableLiveData<RequestEntity>()

    //获取 人脸核验数据 liveData
    private val getFaceSignLiveData = MutableLiveData<RequestEntity>()

    //获取 身份证人脸识别结果 liveData
    private val getIdentityFaceSignLiveData = MutableLiveData<RequestEntity>()

    //保存 动态人脸核验记录 liveData
    private val saveFaceSignLiveData = MutableLiveData<RequestEntity>()

    //点击分配运单 liveData
    private val distributionLiveData = MutableLiveData<RequestEntity>()

    //运单  评价 liveData
    private val waybillEval = MutableLiveData<RequestEntity>()

    //确认送达 liveData
    private val servedWaybill = MutableLiveData<RequestEntity>()

    //更新当前运单收款账户信息 liveData
    private val updateAlctMsg = MutableLiveData<RequestEntity>()

    //查询网联会员信息 liveData
    private val wlhyAccount = MutableLiveData<RequestEntity>()

    //获取运单详情 liveData
    private val getWaybillById = MutableLiveData<RequestEntity>()

    //提交提货图片 liveData
    private val pickupImg = MutableLiveData<RequestEntity>()

    //新冠七天查询返回结果
    private val healthyValid = MutableLiveData<RequestEntity>()

    //查询运单是否能下单
    private val checkOwnerPayRes = MutableLiveData<RequestEntity>()

    //获取运单箱柜数
    private val getMixcomNum = MutableLiveData<RequestEntity>()

    //修改订单柜号
    private val modifyUnit = MutableLiveData<RequestEntity>()

    //判断运单是否删除柜号
    private val checkDriverModifyUnit = MutableLiveData<RequestEntity>()

    //是否能够查询箱型箱号
    private val waybillSystem = MutableLiveData<RequestEntity>()

    //判断运单是时候可以调整状态到已提货
    private val inProgress = MutableLiveData<RequestEntity>()

    //提货磅单上传
    private val pickupPundWeighImg = MutableLiveData<RequestEntity>()

    //上传身份证拍照 正反面
    private val identityFaceResult = MutableLiveData<RequestEntity>()

    //当前分页 运单 页码大小
    val pageSize = 15

    //当前分页页码
    var pageCurrent = 1

    //运单列表
    val waybillList = ArrayList<UWaybill>()

    //数据模型 适配数据模式
    val mList: ArrayList<ContainerEntity> = ArrayList()

    //当前箱号信息
    var containerList: ArrayList<ContainerEntity> = ArrayList()


    //人脸识别结果数据
    val identityFaceResultLiveData = identityFaceResult.switchMap {
        // switchMap calls the repository only while this output has an active observer. A request
        // posted before a screen starts observing is sent once observation begins, and only the
        // latest value is used. Once a newer request arrives on the same trigger, the response to
        // the older one is no longer forwarded.
        Repository.getIdentityFaceResult(it)
    }

    //修改提货磅单图片提交
    val pickupPundWeighImgLiveData = pickupPundWeighImg.switchMap {
        Repository.updatePickupPundWeighImg(it)
    }

    //执行中  运单
    val inProgressLiveData = inProgress.switchMap {
        Repository.inProgress(it)
    }

    //是否能够查询箱型箱号
    val waybillSystemLiveData = waybillSystem.switchMap {
        Repository.waybillSystem(it)
    }

    //提单图片上传
    val pickupImgLiveData = pickupImg.switchMap {
        Repository.upLoadPickUpImg(it)
    }

    //获取集装箱号
    val getMixcomNumLiveDate = getMixcomNum.switchMap {
        Repository.getMixcomNum(it)
    }

    /**
     * 查询新冠七天返回结果
     */
    val healthyValidLiveData = healthyValid.switchMap {
        Repository.healthyValid(it)
    }

    /**
     * 查询运单是否能下单
     */
    val checkOwnerPayResLiveData = checkOwnerPayRes.switchMap {
        Repository.checkOwnerPayRes(it)
    }

    //刷新获取 运单列表 liveData
    val waybillRefreshLiveData = refreshLiveData.switchMap {
        // Refresh and load-more both call loadWaybillInfo, but through separate triggers. Each
        // result therefore arrives on its own output, and posting one kind of request does not
        // drop the other kind's pending response.
        Repository.loadWaybillInfo(it)
    }

    //加载更多 运单列表 liveData
    val waybillLoadMoreLiveData = loadMoreLiveData.switchMap {
        Repository.loadWaybillInfo(it)
    }

    //银行卡列表 liveData
    val bankCardLiveData = bankCardListLiveData.switchMap {
        Repository.loadBankCardList(it)
    }

    //动态人脸抓拍失败 liveData
    val faceSignLiveData = isFaceSignLiveData.switchMap {
        Repository.isFaceSign(it)
    }

    //接单 liveData
    val waybillReceiveLiveData = takeWaybillLiveData.switchMap {
        Repository.takeWaybill(it)
    }

    //获取人脸核验数据 liveData
    val faceSignInfoLiveData = getFaceSignLiveData.switchMap {
        Repository.getFaceSign(it)
    }

    /**
     * 获取身份证人脸识别
     */
    val identityFaceSignInfoLiveData = getIdentityFaceSignLiveData.switchMap {
        Repository.getIdentityFace(it)
    }

    //保存人脸核验 liveData
    val saveFaceSignInfoLiveData = saveFaceSignLiveData.switchMap {
        Repository.saveFaceSign(it)
    }

    //分配运单 liveData
    val distributionWaybillLiveData = distributionLiveData.switchMap {
        Repository.distributionWaybill(it)
    }

    //修改集装箱号
    val modifyUnitLiveData = modifyUnit.switchMap {
        Repository.modifyUnit(it)
    }

    /**
     *判断运单是否删除柜号
     * 返回true 则可以删除 否则不删除
     */
    val checkDriverModifyUnitLiveData = checkDriverModifyUnit.switchMap {
        Repository.checkDriverModifyUnit(it)
    }

    //获取 运单 详情 liveData
    val getWaybillByIdLiveData = getWaybillById.switchMap {
        Repository.getWaybillByid(it)
    }

    //确认送达 liveData
    val servedWaybillLiveData = servedWaybill.switchMap {
        Repository.servedWaybill(it)
    }

    //运单评价
    val waybillEvalLiveData = waybillEval.switchMap {
        Repository.waybillEval(it)
    }

    //更新当前运单收款账户信息
    val updateAlctMsgLiveData = updateAlctMsg.switchMap {
        Repository.updateAlctMsg(it)
    }

    //查询网联会员信息
    val wlhyAccountLiveData = wlhyAccount.switchMap {
        Repository.wlhyAccount(it)
    }

    /**
     * Waybill currently being acted on. It is null until a screen sets it, and clearTempData sets
     * it back to null.
     */
    var mWaybill: UWaybill? = null

    //当前操作的银行卡 明细
    var mBankCard: BankCardEntity? = null

    //当前人脸识别操作 类型
    var type: Int = 0

    //人脸识别返回参数信息
    var faceSignResult: FaceSignResult? = null

    //网联提现时 人脸识别监听 参数是否传入 和 SDK invoke 调用
    var sdkInvokeType: Int? = null

    //当前人脸识别返回状态
    var faceSign: FaceSign? = null

    //修改目的地 1 集装箱号 修改类型 2 实重修改
    var modifyType = 0

    //装运单据证件 拍照类型类型1=身份证 2=磅单 3=空车磅 4=提货单照片 5=铅封照片
    var imgType = 0

    //当前传入的运单id
    var waybillId: String? = null

    //是否是提货单界面
    var isPickUp: Boolean = false

    //是否是拍摄磅单界面
    var isPound: Boolean = false

    //添加运单提醒
    fun addWaybillRemind(waybill: UWaybill) {
        // Calls the repository directly and returns nothing, so callers get no completion signal
        // or result from this ViewModel.
        Repository.addWaybillRemind(waybill)
    }

    //取消 运单提醒
    fun delWaybillRemind(waybill: UWaybill) {
        Repository.delWaybillRemind(waybill)
    }

    //刷新 运单列表
    fun refreshWaybill(request: RequestEntity) {
        // Assigns value directly, so this must be called on the main thread. The same rule applies
        // to every action method below that sets a trigger.
        refreshLiveData.value = request
    }

    //加载更多 运单列表
    fun loadMoreWaybill(request: RequestEntity) {
        // Uses its own trigger rather than refreshLiveData, so results land on
        // waybillLoadMoreLiveData even though the repository call is the same.
        loadMoreLiveData.value = request
    }

    //获取银行卡列表
    fun bankCardList(request: RequestEntity) {
        bankCardListLiveData.value = request
    }

    //动态人脸抓拍失败 liveData
    fun checkDriverFaceSign(request: RequestEntity) {
        isFaceSignLiveData.value = request
    }

    //接单
    fun takeWaybill(request: RequestEntity) {
        takeWaybillLiveData.value = request
    }

    //获取人脸核验数据
    fun getFaceSign(request: RequestEntity) {
        getFaceSignLiveData.value = request
    }

    /**
     * Feeds identityFaceSignInfoLiveData, which calls Repository.getIdentityFace with this
     * request.
     */
    fun getIdentityFace(request: RequestEntity) {
        getIdentityFaceSignLiveData.value = request
    }

    //保存动态人脸抓拍数据
    fun saveFaceSign(request: RequestEntity) {
        saveFaceSignLiveData.value = request
    }

    //分配运单
    fun distributionWaybill(request: RequestEntity) {
        distributionLiveData.value = request
    }

    //修改目的地 修改集装箱号
    fun modifyUnit(request: RequestEntity) {
        // Posts to the trigger of the same name; the field is the private MutableLiveData, not
        // this method.
        modifyUnit.value = request
    }

    /**
     * 判断运单是否删除柜号
     */
    fun checkDriverModifyUnit(request: RequestEntity) {
        checkDriverModifyUnit.value = request
    }

    //获取 运单 详情 liveData
    fun getWaybillById(request: RequestEntity) {
        getWaybillById.value = request
    }

    //点击确认送达
    fun servedWaybill(request: RequestEntity) {
        servedWaybill.value = request
    }

    //运单评价
    fun waybillEval(request: RequestEntity) {
        waybillEval.value = request
    }

    //更新当前运单收款账户信息
    fun updateAlctMsg(request: RequestEntity) {
        updateAlctMsg.value = request
    }

    //查询网联会员信息
    fun wlhyAccount(request: RequestEntity) {
        wlhyAccount.value = request
    }

    //提单图片上传
    fun pickupImg(request: RequestEntity) {
        pickupImg.value = request
    }

    /**
     * 查询七天是否确认承诺
     */
    fun healthyValid(request: RequestEntity) {
        healthyValid.value = request
    }

    /**
     * 判断运单是否可下单
     */
    fun checkOwnerPayRes(request: RequestEntity) {
        checkOwnerPayRes.value = request
    }

    //获取集装箱号
    fun getMixcomNum(reuqest: RequestEntity) {
        getMixcomNum.value = reuqest
    }

    /**
     * Feeds inProgressLiveData, which asks the repository whether the waybill's status can move
     * on.
     */
    fun inProgress(reuqest: RequestEntity) {
        inProgress.value = reuqest
    }

    /**
     * Feeds pickupPundWeighImgLiveData, which calls Repository.updatePickupPundWeighImg.
     */
    fun pickupPundWeighImg(reuqest: RequestEntity) {
        pickupPundWeighImg.value = reuqest
    }

    /**
     * Feeds waybillSystemLiveData, whose result says whether container type and number can be
     * queried.
     */
    fun waybillSystem(reuqest: RequestEntity) {
        waybillSystem.value = reuqest
    }

    /**
     * Feeds identityFaceResultLiveData, which calls Repository.getIdentityFaceResult.
     */
    fun identityFaceResult(request: RequestEntity) {
        identityFaceResult.value = request
    }

    //返回当前司机信息
    fun getUserInfo(): UDriver {
        // Reads from the repository on every call; nothing is cached in this ViewModel.
        return Repository.getUserInfo()
    }

    //返回 用户token 信息
    fun getToken(): String {
        return Repository.getToken()
    }

    /** Callers read both token/userInfo and getToken()/getUserInfo(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
    @get:JvmName("userInfoValue")
    val userInfo: UDriver get() = getUserInfo()

    //设置运单 定位权限未开启弹窗提示
    fun setLocationPermisDenied(time: String) {
        // Passes the time string straight to the repository; getLocationPermisDenied returns
        // whatever the repository holds.
        Repository.setLocationPermisDenied(time)
    }
    //获取运单 未提示未开启权限信息
    fun getLocationPermisDenied(): String {
        return Repository.getLocationPermisDenied()
    }
    /**
     * Resets only mWaybill, mBankCard, faceSignResult, sdkInvokeType and waybillId to null. type,
     * faceSign, modifyType, imgType, isPickUp, isPound, the page counters and the three lists all
     * keep their values. Pending triggers are left as they are too, so an observer that attaches
     * later still receives the last request's result.
     */
    fun clearTempData(){
        mWaybill=null
        mBankCard=null
        faceSignResult=null
        sdkInvokeType=null
        waybillId=null
    }
}
