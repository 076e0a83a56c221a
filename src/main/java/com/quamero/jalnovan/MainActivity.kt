/*
 * Hosts the app's main screen: a four-tab pager of fragments driven by a bottom tab bar, a top
 * notice strip, and observers for the results that MainViewModel publishes through LiveData. On
 * create it restores the tab index and tip state, inflates the layout, wires views and observers,
 * then sends authorized requests whose results chain onward: main info leads to the user status
 * checks, the push-notice check and the campaign check. Phone calls are gated behind the call
 * permission, with the chosen number kept in a field until EasyPermissions reports a grant. State
 * that must survive recreation (tab index, tip-closed flag, token, read push id, campaign cache)
 * lives in the view model.
 */
package com.quamero.jalnovan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quamero.jalnovan.activity.CertificationDriverActivity
import com.quamero.jalnovan.activity.TopTipsActivity
import com.quamero.jalnovan.adapter.OrderPagerAdapter
import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.TabEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.fragment.DriverHomeFragment
import com.quamero.jalnovan.fragment.MyInfoFragment
import com.quamero.jalnovan.fragment.OrderFragment
import com.quamero.jalnovan.fragment.SourceFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnQuestionSelectListener
import com.quamero.jalnovan.interface_.OnUrgentListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.AppActionEntity
import com.quamero.jalnovan.logic.model.AppActionRes
import com.quamero.jalnovan.logic.model.AppActivityCache
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.MainResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.logic.model.UrgentEntity
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.ui.main.MainViewModel
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.AlctHelper
import com.quamero.jalnovan.utils.DateUtils
import com.quamero.jalnovan.utils.DeviceHelper
import com.quamero.jalnovan.utils.FcfrtAppBhUtils
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.SafetyEduUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.AppActionDialog
import com.quamero.jalnovan.view.AppPushMsgDialog
import com.quamero.jalnovan.view.CertificatesDialog
import com.quamero.jalnovan.view.CustomRootView
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.QuestionDialog
import com.quamero.jalnovan.view.TitleMenuLayout
import com.quamero.jalnovan.view.UrgentDialog
import com.tongan.learn.StudyActivity
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the EasyPermissions callbacks so the call-permission request from requestPersimmions
 * comes back, through onRequestPermissionsResult, to onPermissionsGranted or onPermissionsDenied.
 */
class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    private val TAG = MainActivity::class.java.simpleName

    /**
     * Window in milliseconds for the double back press: a second press within 2000 ms of the one
     * that showed the prompt sends the app home.
     */
    private val waitTime = 2000L
    /**
     * Time of the last back press that showed the prompt; starting at 0 makes the first press
     * always only show the toast.
     */
    private var touchTime: Long = 0L
    /**
     * Request code shared by requestPersimmions and both permission callbacks; results with any
     * other code are ignored there.
     */
    private val PHONE_PERMISSION_REQUEST_CODE = 1003


    private lateinit var mAdapter: OrderPagerAdapter

    /**
     * Number picked in a call dialog, held while the system permission prompt is open so
     * onPermissionsGranted can dial it; null until a request has been made.
     */
    private var phoneNum: String? = null

    /**
     * Tab labels; their order must match fragments, mTabSelect and mTabUnSelect, because initView
     * pairs them by index and setTitleText switches on the same positions 0 to 3.
     */
    private val titles = arrayOf("运单", "货源", "司机", "我的")
    /**
     * One fragment per tab, created with the activity; onNewIntent uses its size as the upper
     * bound for a requested tab index.
     */
    private val fragments = arrayListOf(
        OrderFragment.newInstance(),
        SourceFragment.newInstance(),
        DriverHomeFragment.newInstance(),
        MyInfoFragment.newInstance()
    )

    /**
     * Filled in initView from the three parallel arrays and handed to the tab bar.
     */
    private var mTabEntity = ArrayList<CustomTabEntity>()
    private val mTabSelect = intArrayOf(
        R.mipmap.icon_yd_select,
        R.mipmap.icon_hy_select,
        R.mipmap.icon_sj_select,
        R.mipmap.icon_wd_select
    )
    private val mTabUnSelect = intArrayOf(
        R.mipmap.icon_yd_normal,
        R.mipmap.icon_hy_normal,
        R.mipmap.icon_sj_normal,
        R.mipmap.icon_wd_normal
    )

    /**
     * Lazy, so the view model is resolved on first use, which is in onCreate when saved state is
     * restored.
     */
    private val mainViewModel by lazy { ViewModelProviders.of(this).get(MainViewModel::class.java) }
    /**
     * Single loading indicator shown before the service-phone and push-detail requests and
     * dismissed in their observers whether the result succeeded or failed.
     */
    private val loadingView by lazy {
        LoadingViewUtil.init(this)
    }
    /**
     * Holds the RxBus subscription so onDestroy can end it.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Started in setMainData with the driver id only when deliveries are in progress, and stopped
     * in onDestroy.
     */
    private val alctHelper by lazy { AlctHelper(this) }


    /**
     * This screen supplies no TitleMenuLayout; its title text and right menu come from tv_title
     * and img_right_menu in its own layout.
     */
    override fun getTitleMenu(): TitleMenuLayout? = null

    /**
     * Views and observers are set up before initDatas sends the first requests, and the bus
     * subscription comes last.
     */
    override fun init() {

        initView()
        initEvent()
        initDatas()
        initBus()
    }

    /**
     * Closing the strip records topTipsClose, so setTitleText keeps it hidden on tab switches and
     * onSaveInstanceState preserves it.
     */
    private fun initEvent() {
        img_close_tips.setOnClickListener {
            layout_tips.visibility = View.GONE
            mainViewModel.topTipsClose = true
        }
        // Tapping the strip fetches details for the push id that showTopMsg wrote into tv_msg_id;
        // an empty id sends no request.
        layout_tips.setOnClickListener {
            val data = tv_msg_id.text.toString()
            if (data.isNotEmpty()) {
                getPushMsgInfo(data)
            }
        }
        // The right title icon fetches the service numbers; the servicePhoneLiveDate observer then
        // opens the user phone dialog with them.
        img_right_menu.setOnClickListener {
            getServicePhone()
        }
    }


    private fun initDatas() {

        App.instance.sdkInitDelay()

        // showRunBackGroundView stores true through Repository.setRunBackGround before its dialog
        // opens, whatever the user then chooses.
        if (!Repository.isRunBackGround()) {
            showRunBackGroundView()
        }

        val token = mainViewModel.token
        // Without a token no request is sent at all, so the screen loads nothing and the user only
        // gets this toast.
        if (token.isNullOrEmpty()) {
            showToast("Token信息为空，请重新登陆！")
            return
        }
        // Every request in this class carries the token as a bearer Authorization header; for a
        // token abc the value is "bearer abc".
        val header = mapOf(
            "Authorization" to "bearer $token"
        )
        // The result reaches setMainData, which in turn triggers the status checks, the push check
        // and the campaign check.
        mainViewModel.getMainInfo(RequestEntity(header, emptyMap()))

        val params = mapOf(
            "versionName" to APKVersionCodeUtils.getVerName(this)
        )
        // Sends the installed version name; the observer calls checkUpdate only for response code
        // 0 with data present.
        mainViewModel.versionCheck(RequestEntity(header, params))

    }

    private fun initBus() {
        // Events are delivered on the main thread; the subscription goes into mCompositeDisposable
        // so onDestroy ends it.
        val disposable = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is EventEntity) {
                    it.type
                }
            }
        mCompositeDisposable.add(disposable)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun initView() {

        // The custom root view is added into frame_content; its menu click opens the urgent-call
        // dialog.
        val mView = CustomRootView(this)
        frame_content.addView(mView)
        mView.setOnMenuClickListener(object : CustomRootView.OnMenuClickListener {
            override fun onClick(view: View) {
                confirmUrgentPhone()
            }
        })

        mAdapter = OrderPagerAdapter(this, fragments)
        // Swiping is disabled so only the tab bar changes pages, keeping mIndex in step with the
        // pager; a limit of 4 keeps all four fragments alive.
        viewPager?.let {
            it.isUserInputEnabled = false
            it.offscreenPageLimit = 4
            it.adapter = mAdapter
        }

        for (index in titles.indices) {
            mTabEntity.add(TabEntity(titles[index], mTabSelect[index], mTabUnSelect[index]))
        }

        tab_layout.setTabData(mTabEntity)
        // Selecting a tab moves the pager, stores the index in the view model for state saving and
        // refreshes the title and tip strip; reselecting does nothing.
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
                mainViewModel.mIndex = position
                setTitleText(position)
            }

            override fun onTabReselect(position: Int) {}
        })

        // Shows the tab restored in onCreate; tv_title is set to the first title and then
        // overwritten by setTitleText for the restored tab.
        tab_layout.currentTab = mainViewModel.mIndex
        viewPager.currentItem = mainViewModel.mIndex
        tv_title.text = titles[0]
        setTitleText(mainViewModel.mIndex)

        // Results arrive as Kotlin Result: a value goes to setMainData, a failure shows its
        // message, and a failure without a message stays silent.
        mainViewModel.mainLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG + " MainData", result.toString())
            val response = result.getOrNull()
            if (response != null) {
                setMainData(response)
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })


        mainViewModel.alctConfirmInvoiceLiveDate.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
        })

        mainViewModel.checkCertLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            // A certificate message is shown only for code 0 with non-empty data; a non-zero code
            // without an exception shows nothing.
            if (response != null && response.code == 0) {
                val msg = response.data
                if (!msg.isNullOrEmpty()) {
                    showcheckCertView(msg)
                }
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })

        mainViewModel.versionCheckLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val res = result.getOrNull()
            val response = res?.data
            // An update prompt needs code 0 and data here, and checkUpdate further requires the
            // update flag.
            if (res != null && res.code == 0 && response != null) {
                checkUpdate(response)
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })


        mainViewModel.appPushInfoDetailLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val res = result.getOrNull()
            val response = res?.data
            // Detail for a tapped strip: pushType 1 opens TopTipsActivity with the text, any other
            // type goes through checkJumpTarget with reflection errors caught and printed.
            if (res != null && res.code == 0 && response != null) {
                if (response.pushType != 1) {
                    try {
                        checkJumpTarget(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    TopTipsActivity.startAction(this@MainActivity, response.pushContent)
                }
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
            // Dismisses the loader shown by getPushMsgInfo on success and failure alike.
            loadingView.dismiss()
        })

        mainViewModel.appActionCheckLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null) {
                // setAppActivity decides whether the campaign dialog appears.
                setAppActivity(response)
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })

        mainViewModel.servicePhoneLiveDate.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null) {
                // The phone list is handed to UrgentDialog as an ArrayList; the loader from
                // getServicePhone is dismissed after either outcome.
                confirmUserPhone(response.data.phone as ArrayList<UrgentEntity>)
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
            loadingView.dismiss()
        })

        mainViewModel.appPushInfoCheckLiveData.observe(this, Observer { result ->
            LogUtil.d("appPushInfoCheck", result.toString())
            val res = result.getOrNull()
            val response = res?.data
            if (res != null && res.code == 0 && response != null) {

                // scrollModel picks where a push appears: 0 on both the strip and the dialog, 1
                // only on the strip, 2 only in the dialog with the strip hidden and marked closed;
                // other values show nothing.
                when (response.scrollModel) {
                    0 -> {
                        showTopMsg(response)
                        showDialogMsg(response)
                    }
                    1 -> showTopMsg(response)
                    2 -> {
                        layout_tips.visibility = View.GONE
                        mainViewModel.topTipsClose = true
                        showDialogMsg(response)
                    }
                }
            } else {
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })


        // Hands the personal_type string-array resource to the view model.
        val personal_type = resources.getStringArray(R.array.personal_type)
        mainViewModel.setPersonalTypeItems(personal_type)
    }

    /**
     * Shows a campaign only when it targets this user: with key CloudParty, partyUser.status as
     * text must equal attrTargetVal, so status 2 matches "2"; any other key, or an empty key or
     * value, means no filter. A null action shows nothing.
     */
    private fun setAppActivity(res: AppActionEntity) {
        val response = res.action
        if (response != null) {
            if (!response.attrTargetKey.isNullOrEmpty() && !response.attrTargetVal.isNullOrEmpty()) {
                if (response.attrTargetKey == "CloudParty") {
                    val v = res.partyUser
                    if (v != null && "${v.status}" == response.attrTargetVal) {
                        checkShowActivityView(response)
                    }
                } else {
                    checkShowActivityView(response)
                }
            } else {
                checkShowActivityView(response)
            }
        }
    }

    /**
     * Stores the driver and runs the status checks; inDelivery above 0 starts alctHelper, exactly
     * 0 clears the shipping note data, and a null count does neither. The push and campaign checks
     * run even when user is null.
     */
    private fun setMainData(result: MainResponse) {
        val driver = result.user
        val count = result.waybillCount?.inDelivery
        if (driver != null) {
            mainViewModel.setUserInfo(driver)

            checkUserInfo(driver)

            if (count != null && count > 0) {
                alctHelper.start(driver.id)
            }
        }
        val queryTopmostPush = result.topMsg
        if (count != null && count == 0) {
            //清除订单相关缓存，后台停止接单
            mainViewModel.clearshippingNoteInfo()
        }

        appPushInfoCheck()

        appActionCheck()

    }

    /**
     * Shows the push dialog unless it is the one last marked read; a stored 0 counts as none read,
     * so a stored 15 suppresses push 15 but not push 16.
     */
    private fun showDialogMsg(queryPush: AppCommonPushRes) {
        val readPushId = mainViewModel.appPushRead
        if (readPushId == 0L || queryPush.id != readPushId) {
            showAppPushView(queryPush)
        }
    }

    /**
     * Dispatches on driver.status with null counted as 0: -1 and 0 prompt for certification, 2
     * prompts to resubmit, and 1 runs the verified-user setup in the order written; other values
     * do nothing.
     */
    private fun checkUserInfo(driver: UDriver?) {
        if (driver == null) {
            return
        }
        when (driver.status ?: 0) {
            -1, 0 -> {
                confirmRZTips("用户未认证，请认证！", "去认证")
            }
            1 -> {
                /**
                 * 提示打开横幅通知
                 */
                checkNotifyPremss()

                initQuestion(driver)

                /**
                 * 启动长连接保活服务
                 */
                startConnectService()

                /**
                 * 检查我的物流发票状态
                 */
                alctConfirmInvoice()
            }
            2 -> {
                confirmRZTips("用户实名认证未通过，是否重新提交实名认证信息！", "确定")
            }
        }
    }


    /**
     * 检查是否需要展示运营活动页面
     */
    private fun checkShowActivityView(res: AppActionRes) {
        // A cached campaign is shown again if its id differs or if getBetweenTime's result divided
        // by 60 exceeds activityIntervalHour; 300 gives 5, which passes an interval of 4 but not
        // 5, since the test is strictly greater. With no cache it is shown at once.
        val info = mainViewModel.appActivityInfo
        if (info == null) {
            showAppActionView(res)
        } else {
            val nowTime = DateUtils.getStringNowTime()
            val diff = DateUtils.getBetweenTime(info.time, nowTime) / 60
            LogUtil.d(TAG,"diff=$diff")
            if (res.id != info.id || diff.toInt() > res.activityIntervalHour) {
                showAppActionView(res)
            }
        }
    }

    /**
     * Both buttons store the campaign id with the current time, so checkShowActivityView waits out
     * the interval either way; accepting also opens the target, and the catch lets the cache still
     * be written when the lookup fails.
     */
    private fun showAppActionView(b: AppActionRes) {
        AppActionDialog.showView(supportFragmentManager,b,"AppActionView",object : OnAcceptAgreListener{
            override fun onSelect() {
                try {
                    checkActionTarget(b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val cache = AppActivityCache(b.id,DateUtils.getStringNowTime())
                mainViewModel.setAppActivityInfo(cache)
            }

            override fun onCancel() {
                val cache = AppActivityCache(b.id,DateUtils.getStringNowTime())
                mainViewModel.setAppActivityInfo(cache)
            }

        })
    }

    /**
     * Both buttons mark the push read; on accept it is marked before the jump, so a lookup failure
     * in checkJumpTarget, caught here, still leaves it read.
     */
    private fun showAppPushView(b: AppCommonPushRes) {
        AppPushMsgDialog.showView(supportFragmentManager, b, "AppPushView", object : OnAcceptAgreListener {
            override fun onSelect() {
                mainViewModel.setAppPushRead(b.id)
                try {
                    checkJumpTarget(b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCancel() {
                mainViewModel.setAppPushRead(b.id)
            }

        })
    }

    /**
     * Positions 0 to 2 show the tip strip unless topTipsClose is set and show the right menu;
     * position 3 hides both. Tab 2 uses its own title text rather than titles[2].
     */
    private fun setTitleText(index: Int) {
        when (index) {
            0 -> {

                if (!mainViewModel.topTipsClose) {
                    layout_tips.visibility = View.VISIBLE
                } else {
                    layout_tips.visibility = View.GONE
                }

                tv_title.text = titles[0]
                img_right_menu.visibility = View.VISIBLE
            }
            1 -> {
                if (!mainViewModel.topTipsClose) {
                    layout_tips.visibility = View.VISIBLE
                } else {
                    layout_tips.visibility = View.GONE
                }
                tv_title.text = titles[1]
                img_right_menu.visibility = View.VISIBLE
            }
            2 -> {
                if (!mainViewModel.topTipsClose) {
                    layout_tips.visibility = View.VISIBLE
                } else {
                    layout_tips.visibility = View.GONE
                }
                tv_title.text = "司机之家"
                img_right_menu.visibility = View.VISIBLE
            }
            3 -> {
                layout_tips.visibility = View.GONE
                tv_title.text = "我的"
                img_right_menu.visibility = View.GONE
            }
        }
    }

    /**
     * Result arrives at checkCertLiveData; this runs once the question dialog is answered.
     */
    private fun checkCert() {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        mainViewModel.checkCert(RequestEntity(header, emptyMap()))
    }

    /**
     * 安全教育
     */
    private fun showSafetyEduView(b: UDriver) {
        // Shown after the question only when study is false; accepting opens the study screen
        // through doStartSafetyEdu.
        DialogView.showView("提示", "在接单之前，您需要完成在线安全教育课程，您也可以在【我的->安全教育】模块中进行学习。", "取消", "去学习", supportFragmentManager, "RZTips", object : OnAcceptAgreListener {
            override fun onCancel() {}

            override fun onSelect() {
                doStartSafetyEdu(b)
            }
        })
    }

    /**
     * Shared by the status -1/0 and 2 branches of checkUserInfo under the same RZTips tag as
     * showSafetyEduView; accepting opens CertificationDriverActivity, cancelling does nothing.
     */
    private fun confirmRZTips(msg: String, confirmText: String) {
        DialogView.showView("提示", msg, "取消", confirmText, supportFragmentManager, "RZTips", object : OnAcceptAgreListener {
            override fun onCancel() {}

            override fun onSelect() {
                CertificationDriverActivity.startAction(this@MainActivity)
            }
        })
    }


    /**
     * Either answer is accepted: the toast reports right or wrong, then the battery-optimization
     * request, the certificate check and, if study is false, the safety-education prompt follow in
     * that order.
     */
    private fun initQuestion(b: UDriver) {
        QuestionDialog.showView(supportFragmentManager, "QuesView", object : OnQuestionSelectListener {
            override fun onQuestionSelectResult(isAnswerRight: Boolean) {
                showToast(if (isAnswerRight) "回答正确！" else "回答错误！")
                doIgnoreBatteryOptimization()
                checkCert()


                if (!b.study) {
                    showSafetyEduView(b)
                }
            }

            override fun onQuestionBankClick() {

            }

        })
    }


    /**
     * Called for verified users and again from onActivityResult once notifications are confirmed.
     */
    private fun startConnectService() {
        val intent = Intent(applicationContext, ConnectService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上的要作为前台服务启动
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }


    /**
     * Prompts only when Repository.openNotify is false and the notification check fails;
     * exceptions from the check are printed and swallowed.
     */
    private fun checkNotifyPremss() {
        try {
            if (Repository.openNotify || FcfrtAppBhUtils.checkNotifySetting(this)) {

            } else {
                showNotifySettingView()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Refusing stores openNotify as true, which makes checkNotifyPremss stop prompting.
     */
    private fun showNotifySettingView() {
        val msg = resources.getString(R.string.app_name) + "请求设置打开通知权限,否则可能会影响某些功能正常使用"
        DialogView.showView("提示", msg, "拒绝", "去设置", supportFragmentManager, "NotifySettingView", object : OnAcceptAgreListener {
            override fun onCancel() {
                //不再提醒
                Repository.setOpenNotify(true)
            }

            override fun onSelect() {
                FcfrtAppBhUtils.goToSetting(this@MainActivity)
            }

        })
    }

    /**
     * Mode 1 with no number list; the picked number goes through the same permission check as the
     * service numbers.
     */
    private fun confirmUrgentPhone() {
        UrgentDialog.showView(1, null, supportFragmentManager, "UrgentView", object : OnUrgentListener {
            override fun onSelect(num: String) {
                checkPhonePermissions(num)
            }
        })
    }

    /**
     * Mode 2 with the numbers returned by the service-phone request.
     */
    private fun confirmUserPhone(phone: ArrayList<UrgentEntity>?) {
        UrgentDialog.showView(2, phone, supportFragmentManager, "UserView", object : OnUrgentListener {
            override fun onSelect(num: String) {
                checkPhonePermissions(num)
            }
        })
    }

    /**
     * Dials at once when the call permission is already held; otherwise the number travels through
     * showPersimmionsView into phoneNum.
     */
    private fun checkPhonePermissions(num: String) {
        val perms = PermisDatas.callPhonePermis
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            showPersimmionsView(num)
        } else {
            call(num)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> {
                if (FcfrtAppBhUtils.checkNotifySetting(this)) {
                    showToast("通知权限已设置")

                    /**
                     * 启动长连接保活服务
                     */
                    startConnectService()

                } else {
                    showToast("通知权限未设置")
                }
            }

        }
    }

    /**
     * 判断忽略电池优化是否开启
     * 并提示用户忽略电池优化
     */
    private fun doIgnoreBatteryOptimization() {
        // The battery-optimization exemption exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasIgnored = FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)
            if (!hasIgnored) {
                FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this)
            }
        }
    }


    /**
     * Maps the server's update info onto XUpdate's entity, putting the installed version name on
     * its own line ahead of the update content.
     */
    private fun getUpdateEntity(entity: UpdateInfo): UpdateEntity {
        val oldVerName = APKVersionCodeUtils.getVerName(this)
        val update = UpdateEntity()
        update.setHasUpdate(entity.update) //有新版本
        update.setIsIgnorable(entity.ignore) //忽略版本
        update.setForce(entity.force) //强制更新
        update.setVersionCode(entity.versionCode)
        update.setVersionName(entity.versionName)
        update.setUpdateContent("当前版本：$oldVerName\n${entity.updateContent}")
        update.setDownloadUrl(entity.downloadUrl)
        update.setSize(entity.size)
        return update
    }

    /**
     * Nothing is shown when update is false; background download is allowed.
     */
    private fun checkUpdate(result: UpdateInfo) {
        if (result.update) {
            XUpdate.newBuild(this)
                .supportBackgroundUpdate(true)
                .promptThemeColor(resources.getColor(R.color.login_register_text_clolor))
                .promptButtonTextColor(Color.WHITE)
                .promptTopResId(R.mipmap.bg_update_top)
                .build()
                .update(getUpdateEntity(result))
        }
    }


    /**
     * 进入安全教育
     */
    private fun doStartSafetyEdu(uDriver: UDriver) {
        // The signed URL from SafetyEduUtils and a status-bar colour are passed to StudyActivity
        // as intent extras.
        val signUrl = SafetyEduUtils.getSignUrl(uDriver)

        val intent = Intent(this, StudyActivity::class.java)
        intent.putExtra("tongan_lms_url", signUrl)
        intent.putExtra("tongan_lms_status", "#FF2F2F2F")
        startActivity(intent)
    }


    /**
     * Shows the loader before the request; the servicePhoneLiveDate observer dismisses it.
     */
    private fun getServicePhone() {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        loadingView.show()
        mainViewModel.servicePhone(RequestEntity(header, emptyMap()))
    }


    /**
     * Explains why the call permission is needed before the system prompt appears; cancelling
     * requests nothing.
     */
    private fun showPersimmionsView(b: String) {
        val msg = resources.getString(R.string.app_name) + "应用需要申请拨打电话权限，用于应用内快捷拨号"
        DialogView.showView(msg, supportFragmentManager, "PersimmionsView", object : OnAcceptAgreListener {
            override fun onCancel() {}

            override fun onSelect() {
                requestPersimmions(b)
            }
        })
    }

    /**
     * The number is stored before requesting because the grant arrives later in
     * onPermissionsGranted.
     */
    private fun requestPersimmions(num: String) {
        val perms = PermisDatas.callPhonePermis
        phoneNum = num
        EasyPermissions.requestPermissions(
            this,
            resources.getString(R.string.app_name) + "应用需要申请打电话权限，用于应用内快捷拨号",
            PHONE_PERMISSION_REQUEST_CODE,
            *perms
        )
    }

    /**
     * ACTION_CALL places the call directly, for example tel:12345; callers reach it only after a
     * permission check or grant.
     */
    @SuppressLint("MissingPermission")
    private fun call(num: String) {
        val phoneIntent = Intent(Intent.ACTION_CALL)
        val data: Uri = Uri.parse("tel:$num")
        phoneIntent.data = data
        startActivity(phoneIntent)
    }

    /**
     * Opened from the checkCertLiveData observer when a message arrives; accepting leads to
     * CertificationDriverActivity.
     */
    private fun showcheckCertView(msg: String) {
        CertificatesDialog.showView(msg, supportFragmentManager, "CertView", object : OnAcceptAgreListener {
            override fun onCancel() {}

            override fun onSelect() {
                CertificationDriverActivity.startAction(this@MainActivity)
            }
        })
    }


    @Throws(ClassNotFoundException::class)
    private fun checkActionTarget(res: AppActionRes) {
        // activityType 1 opens a named screen and 2 opens the web screen with activityTitle and
        // activityUrl as extras; other types, or an empty target or URL, open nothing.
        when (res.activityType) {
            1 -> {
                val target = res.activityTarget
                if (!target.isNullOrEmpty()) {
                    // The target is a simple class name resolved inside the
                    // com.quamero.jalnovan.activity package. An unknown name throws
                    // ClassNotFoundException, which showAppActionView catches.
                    val c: Class<*> = Class.forName("com.quamero.jalnovan.activity.$target")
                    val intent = Intent(this@MainActivity, c)
                    startTargetView(intent)
                }
            }
            2 -> {
                if (!res.activityUrl.isNullOrEmpty()) {
                    val c: Class<*> = Class.forName("com.quamero.jalnovan.activity.CommonWebActivity")
                    val intent = Intent(this@MainActivity, c)
                    intent.putExtra("title", res.activityTitle)
                    intent.putExtra("url", res.activityUrl)
                    startTargetView(intent)
                }
            }
        }
    }


    /**
     * Push routing by pushType: 2 resolves targetActivity by simple name inside the activity
     * package, 3 opens CommonWebActivity with pushTitle and targetUrl; other types open nothing,
     * and an unknown class name throws, which both callers catch.
     */
    private fun checkJumpTarget(res: AppCommonPushRes) {
        when (res.pushType) {
            2 -> {
                val target = res.targetActivity
                if (!target.isNullOrEmpty()) {
                    val c: Class<*> = Class.forName("com.quamero.jalnovan.activity.$target")
                    val intent = Intent(this@MainActivity, c)
                    startTargetView(intent)
                }
            }
            3 -> {
                if (!res.targetUrl.isNullOrEmpty()) {
                    val c: Class<*> = Class.forName("com.quamero.jalnovan.activity.CommonWebActivity")
                    val intent = Intent(this@MainActivity, c)
                    intent.putExtra("title", res.pushTitle)
                    intent.putExtra("url", res.targetUrl)
                    startTargetView(intent)
                }
            }
        }
    }

    /**
     * Starts only when some activity resolves the intent, so an unresolved target opens nothing,
     * and plays the same slide transition as startAction.
     */
    private fun startTargetView(intent: Intent) {
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun showRunBackGroundView() {
        Repository.setRunBackGround(true)
        val msg = resources.getString(R.string.app_name) + "申请允许后台运行,以保证轨迹正常获取。"
        DialogView.showView(msg, supportFragmentManager, "ackGroundView", object : OnAcceptAgreListener {
            override fun onCancel() {

            }

            // Accepting calls checkPermission only when getMobileBrandName returns a non-empty
            // name; cancelling just closes the dialog.
            override fun onSelect() {
                val brand = FcfrtAppBhUtils.getMobileBrandName()
                if (!(TextUtils.isEmpty(brand))) {
                    FcfrtAppBhUtils.checkPermission(this@MainActivity)
                }
            }

        })
    }

    /**
     * 展示置顶通知数据
     */
    private fun showTopMsg(queryPush: AppCommonPushRes) {
        // On tab 3 the strip stays hidden and topTipsClose is left as it was; otherwise the text
        // and push id are written, the id being read back when the strip is tapped, and the strip
        // reopens even if it was closed.
        if (mainViewModel.mIndex == 3) {
            layout_tips.visibility = View.GONE
        } else {
            tv_tips.text = "${queryPush.pushContent}"
            tv_msg_id.text = "${queryPush.id}"
            layout_tips.visibility = View.VISIBLE
            mainViewModel.topTipsClose = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Tells DeviceHelper the app went to the background; onResume sets it back.
        DeviceHelper.setBackground(true)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only the phone request is answered, with a failure toast; phoneNum is left as it was.
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            showToast("拨打电话权限申请失败！")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            // Dials the number saved in requestPersimmions.
            if (phoneNum != null) {
                call(phoneNum!!)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        DeviceHelper.setBackground(false)
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the tab index and tip state that onCreate reads back.
        outState.run {
            putInt("currTabIndex", mainViewModel.mIndex)
            putBoolean("topTipsClose", mainViewModel.topTipsClose)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Restored into the view model before init, so initView shows the saved tab; a missing
        // topTipsClose key counts as closed.
        savedInstanceState?.let {
            mainViewModel.mIndex = it.getInt("currTabIndex")
            mainViewModel.topTipsClose = it.getBoolean("topTipsClose",true)
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        init()
    }


    override fun onDestroy() {
        super.onDestroy()

        // Stops alctHelper and ends the bus subscription.
        alctHelper.stop()

        mCompositeDisposable.clear()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // A second press within waitTime sends a home intent, so the task moves behind the
        // launcher; presses 1.5 s apart leave, while presses 3 s apart only re-arm the prompt.
        if ((currentTime - touchTime) < waitTime) {
            /**
             * 收缩至后台
             */
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            showToast("再按一次退出")
            touchTime = currentTime
        }
    }


    /**
     * The id is the text from tv_msg_id, sent as the id parameter; the detail observer dismisses
     * the loader.
     */
    private fun getPushMsgInfo(id: String) {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        val params = mapOf(
            "id" to id
        )
        loadingView.show()
        mainViewModel.appPushInfoDetails(RequestEntity(header, params))
    }

    /**
     * Result goes to alctConfirmInvoiceLiveDate; sent only for status-1 drivers.
     */
    private fun alctConfirmInvoice() {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        mainViewModel.alctConfirmInvoice(RequestEntity(header, emptyMap()))
    }

    /**
     * The result decides, by scrollModel, how the current push is shown.
     */
    private fun appPushInfoCheck() {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        mainViewModel.appPushInfoCheck(RequestEntity(header, emptyMap()))
    }

    /**
     * The result feeds setAppActivity.
     */
    private fun appActionCheck() {
        val header = mapOf(
            "Authorization" to "bearer ${mainViewModel.token}"
        )
        mainViewModel.appActionCheck(RequestEntity(header, emptyMap()))
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<MainActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * An incoming currTabIndex below the fragment count switches the tab, pager, title and strip
     * and posts EventEntity(7) on RxBus; with four tabs an index of 4 is ignored, as is an intent
     * without the extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            if (it.hasExtra("currTabIndex")) {
                val id = it.getIntExtra("currTabIndex", 0)
                if (id < fragments.size) {
                    mainViewModel.mIndex = id
                    tab_layout.currentTab = id
                    viewPager.currentItem = id
                    setTitleText(id)

                    RxBus.instance.send(EventEntity(7))
                }
            }
        }
    }
}
