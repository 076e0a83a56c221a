/*
 * Runs the driver's personal-center screen. Each data load starts a one-shot location fix whose
 * city feeds a live-weather query that fills the weather row. The same load reads the stored token
 * and cached user JSON to show the certification label and name, then asks the presenter for fresh
 * details. The presenter's getUserInfo reply re-caches that data, starts the MQTT service if it is
 * not running and registers the phone number with the chat client; a pull-to-refresh also sends
 * cached alct entries to JalnoVanAlctManager. Rows open activities, and logout or a token problem
 * clears the stored session and routes to login.
 */
package com.jalnovan.library.ui.fragment

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.mvp.contract.MyInfoContract
import com.jalnovan.library.mvp.presenter.MyInfoPresenter
import com.jalnovan.library.ui.activity.CheckRzMsgActivity
import com.jalnovan.library.ui.activity.JalnoVanAboutOursActivity
import com.jalnovan.library.ui.activity.JalnoVanCarInfoActivity
import com.jalnovan.library.ui.activity.JalnoVanChatActivity
import com.jalnovan.library.ui.activity.JalnoVanKefuActivity
import com.jalnovan.library.ui.activity.JalnoVanMyMsgActivity
import com.jalnovan.library.ui.activity.JalnoVanOilActivity
import com.jalnovan.library.ui.activity.JalnoVanRZTextActivity
import com.jalnovan.library.ui.activity.JalnoVanSettingActivity
import com.jalnovan.library.ui.activity.JalnoVanSuggListActivity
import com.jalnovan.library.ui.activity.JalnoVanWalletActivity
import com.jalnovan.library.ui.activity.JalnoVanWeatherActivity
import com.jalnovan.library.ui.service.JalnovanMQTTService
import com.quamero.jalnovan.view.SelectDialog
import com.jalnovan.library.utils.JalnoVanAlctManager
import com.jalnovan.library.utils.JalnoVanServiceUtils
import com.quamero.jalnovan.utils.GlideImageLoader
import com.jalnovan.library.utils.SPreference
import com.google.gson.GsonBuilder
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.view.CropImageView
import com.scwang.smartrefresh.header.MaterialHeader

import kotlinx.android.synthetic.main.fragment_jalnovan_myinfo.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述：个人中心界面
 */

class JalnoVanMyInfoFragment : CBaseFragment(), View.OnClickListener, AMapLocationListener, WeatherSearch.OnWeatherSearchListener
    , MyInfoContract.View, JalnoVanAlctManager.OnAlctResultListener {


    companion object {
        fun newInstance(): JalnoVanMyInfoFragment {
            return JalnoVanMyInfoFragment()
        }
    }

    // Created on first use; initView attaches this fragment as its view and onDestroy detaches it,
    // so presenter calls belong between those two points.
    private val mPresenter by lazy { MyInfoPresenter() }

    private lateinit var mMaterialHeader: MaterialHeader
    private lateinit var mlocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    private var mTextWeather: TextView? = null
    private var mTextCity: TextView? = null
    private var mTextTemperature: TextView? = null
    // Set to true only by the pull-to-refresh listener and never reset in this class, so after the
    // first refresh every later initData also runs the alct registration.
    private var isRefresh: Boolean = false
    // Read from SPreference at the start of each initData; an empty or null value stops the load
    // and shows the re-login dialog.
    private var token: String? = null
    // Phone number used as the chat user name; filled from the cached info in initData and again
    // from the server reply in getUserInfo, and still null if neither held a phone.
    private var user: String? = null
    // Shared password for both register and login on the chat client, so every driver account is
    // created and opened with this same value.
    private val USER_DEFULT_PSD: String = "123456"
    // Matched against requestCode in onActivityResult together with ImagePicker's result codes.
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101

    // Both are replaced on every doSearchQuery call, so only the newest query is held here.
    private lateinit var mquery: WeatherSearchQuery
    private lateinit var mweathersearch: WeatherSearch

    override fun initView(view: View) {
        // Attaching first lets presenter replies reach this fragment before any request is made.
        mPresenter.attachView(this)
        // Casts the layout's header, so the refresh layout must be configured with a
        // MaterialHeader or this throws ClassCastException.
        mMaterialHeader = myinfo_RefreshLayout.refreshHeader as MaterialHeader
        mMaterialHeader.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader.setShowBezierWave(true)
        mTextWeather = view.findViewById(R.id.tv_weather)
        mTextCity = view.findViewById(R.id.tv_city)
        mTextTemperature = view.findViewById(R.id.tv_temperature)
        initImagePicker()
        initEvent()
    }

    /**
     * 初始化imagePicker
     */
    fun initImagePicker() {
        // ImagePicker is a shared instance, so these settings apply to every picker opened
        // afterwards; a limit of one matches onActivityResult, which only reads the first item.
        val imagePicker: ImagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)  //显示拍照按钮
        imagePicker.isCrop = false        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true) //是否按矩形区域保存
        imagePicker.selectLimit = 1    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000//保存文件的宽度。单位像素
        imagePicker.outPutY = 1000//保存文件的高度。单位像素
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_myinfo
    }

    fun initEvent() {
        // Pull-to-refresh re-runs the whole load; the spinner is stopped only when the presenter
        // calls dismissLoading, showError or showEmpty.
        myinfo_RefreshLayout.setOnRefreshListener {
            isRefresh = true
            initData()
        }
        // All these rows share onClick, which dispatches on the view id.
        img_user.setOnClickListener(this)
        layout_weather.setOnClickListener(this)
        layout_wdqb.setOnClickListener(this)
        layout_wdcl.setOnClickListener(this)
        layout_dzyk.setOnClickListener(this)
        layout_wdxx.setOnClickListener(this)
        layout_yjfk.setOnClickListener(this)
        layout_xtsz.setOnClickListener(this)
        layout_wdkf.setOnClickListener(this)
        layout_gywm.setOnClickListener(this)
        layout_zxjd.setOnClickListener(this)

        // Logout clears token, user id and cached info, then stops the MQTT service before routing
        // to login so that no session state or message connection is left behind.
        layout_exit.setOnClickListener {
            activity?.alert("确定退出账户登陆？", "提示") {
                yesButton {
                    SPreference.getInstance(activity!!).setToken(null)
                    SPreference.getInstance(activity!!).setUserId(null)
                    SPreference.getInstance(activity!!).setUserinfo(null)
                    val mqttIntent = Intent(activity, JalnovanMQTTService::class.java)
                    activity?.stopService(mqttIntent)
                    ARouter.getInstance().build("/app/login").navigation()
                    activity?.finish()
                }
                noButton { }
            }!!.show()
        }
    }

    // Location is started before the token check, so the weather row updates even when the token
    // is missing.
    override fun initData() {
        startLocationService()
        token = SPreference.getInstance(activity!!).getToken()
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
        } else {
            // The !! below throws if no user info was ever stored, so this branch requires a
            // stored string.
            val userInfo = SPreference.getInstance(activity!!).getUserinfo()
            if (userInfo!!.isNotEmpty()) {
                // The date format lets Gson parse the date fields of CpmttDriverInfo.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val info = gson.fromJson(userInfo, CpmttDriverInfo::class.java)
                // Gson returns null when the stored JSON is the literal null, which shows the
                // uncertified label.
                if (info == null) {
                    tv_status.setText("未认证")
                } else {
                    // Only "Y" counts as certified; any other value, null included, shows the
                    // failed label. checkRzMsg later reads this label text as the certification
                    // state.
                    tv_status.setText(if (info.isCertificationPassed == "Y") "已认证" else "未通过")
                    val jsObject = JSONObject()
                    jsObject.put("userId", info.id)
                    // token is non-empty here because of the check above; the reply arrives in
                    // getUserInfo.
                    mPresenter.getUserInfo(jsObject, token!!)
                    val name = info.name
                    if ((name?.length ?: 0) > 0) {
                        tv_user_name.setText(name)
                    }
                    val phone = info.phone
                    if ((phone?.length ?: 0) > 0) {
                        // Registers the phone with the chat client on every load; checkUser's !!
                        // holds because the length check only passes for a non-null phone.
                        checkUser(phone)
                        user = phone
                    }
                    // Alct registration uses the cached info, before getUserInfo replaces the
                    // cache with the server copy.
                    if (isRefresh) {
                        val alctInfos = info.alct
                        //安联信息录入
                        if (!alctInfos.isNullOrEmpty()) {
                            // The alct list is serialized back to a JSON string and passed with
                            // the identity number, which may be null.
                            val alctArr = gson.toJson(alctInfos)
                            val cardNo = info.identityNo
                            doRegistAlct(alctArr, cardNo)
                        }
                    }
                }
            }
        }
    }

    /**
     * 安联
     */
    fun doRegistAlct(array: String, driverIdentity: String?) {
        // A new manager is made per call with this fragment as listener, so results land in
        // onSuccess and onError at the end of this class.
        val mManager = JalnoVanAlctManager.newInstance(activity)
        mManager.setOnAlctResultListener(this)
        mManager.alctRegister(array, driverIdentity)
    }

    private fun checkUser(mobile: String?) {
        // Throws on null; both callers only call with a phone whose length is above zero.
        register(mobile!!)
    }

    private fun register(name: String) {
        // All callbacks are empty, so success and failure of registration are ignored here; the
        // chat row later relies on login with the same name and password.
        ChatClient.getInstance().register(name, USER_DEFULT_PSD, object : Callback {
            override fun onSuccess() {

            }

            override fun onError(errorCode: Int, s: String) {

            }

            override fun onProgress(i: Int, s: String) {

            }
        })
    }


    /**
     * 登录客服账号
     *
     * @param name
     * @param psd
     */
    private fun login(name: String?, psd: String) {
        // On success the chat screen is opened from this callback, which is why onClick leaves its
        // intent null on the login path.
        ChatClient.getInstance().login(name, psd, object : Callback {
            override fun onSuccess() {
                val intent = IntentBuilder(activity)
                        .setShowUserNick(false)
                        .setTargetClass(JalnoVanChatActivity::class.java)
                        .setServiceIMNumber(Cons.serviceIMNumber)
                        .build()
                startActivity(intent)
                activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            override fun onError(code: Int, error: String) {
                Log.e("login", "error: " + error)
                // The toast is posted through runOnUiThread, so the error callback can run on any
                // thread.
                activity?.runOnUiThread {
                    Toast.makeText(activity, "客服登录失败：" + error, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onProgress(progress: Int, status: String) {

            }
        })
    }

    /**
     * 开启定位
     */
    private fun startLocationService() {
        // Destroys the client from a previous load before replacing it, so repeated refreshes do
        // not leave earlier clients running.
        if (::mlocationClient.isInitialized) {
            mlocationClient.onDestroy()
        }
        mlocationClient = AMapLocationClient(activity)
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient.setLocationListener(this)
        //设置为高精度定位模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位参数
        mLocationOption.isOnceLocation = true
        // With isOnceLocation set, each call yields a single onLocationChanged callback.
        mlocationClient.setLocationOption(mLocationOption)
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        //启动定位
        mlocationClient.startLocation()
    }


    // intent stays null for the avatar and for chat when not logged in; those paths open their
    // screen by other means, and only a non-null intent is started below.
    override fun onClick(v: View?) {
        var intent: Intent? = null
        when (v?.id) {
            R.id.img_user -> {
                showMenuView()
            }
            R.id.layout_weather -> {
                intent = Intent(activity, JalnoVanWeatherActivity::class.java)
            }
            R.id.layout_wdqb -> {
                intent = Intent(activity, JalnoVanWalletActivity::class.java)
            }
            R.id.layout_wdcl -> {
                intent = Intent(activity, JalnoVanCarInfoActivity::class.java)
            }
            R.id.layout_dzyk -> {
                intent = Intent(activity, JalnoVanOilActivity::class.java)
            }
            R.id.layout_wdxx -> {
                intent = Intent(activity, JalnoVanMyMsgActivity::class.java)
            }
            R.id.layout_yjfk -> {
                intent = Intent(activity, JalnoVanSuggListActivity::class.java)
            }
            R.id.layout_xtsz -> {
                intent = Intent(activity, JalnoVanSettingActivity::class.java)
            }
            R.id.layout_wdkf -> {
                intent = Intent(activity, JalnoVanKefuActivity::class.java)
            }
            R.id.layout_gywm -> {
                intent = Intent(activity, JalnoVanAboutOursActivity::class.java)
            }
            R.id.layout_zxjd -> {
                //进入在线客服，未登录时先登录
                val registered = ChatClient.getInstance().isLoggedInBefore
                // If the chat client has logged in before, chat opens at once; otherwise login
                // runs with user, which is null when no phone has been loaded yet.
                if (registered) {
                    intent = IntentBuilder(activity)
                            .setShowUserNick(false)
                            .setTargetClass(JalnoVanChatActivity::class.java)
                            .setServiceIMNumber(Cons.serviceIMNumber)
                            .build()
                } else {
                    login(user, USER_DEFULT_PSD)
                }
            }
        }
        // Every row opened through onClick uses the same slide-in transition.
        if (intent != null) {
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // A nonzero errorCode means the fix failed; such results are dropped and the weather
            // row keeps its old text.
            if (amapLocation.errorCode == 0) {
                val latLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                Log.e("onLocationChanged", "onLocationChanged")
                val city = amapLocation.city
                //查询天气
                doSearchQuery(city)

            }
        } else {
            Log.e("AmapErr", "定位失败," + (null) + ": " + (null))
        }
    }

    /**
     * @param city
     * 查询该城市的天气
     */
    private fun doSearchQuery(city: String) {
        // Only the live type is requested, which is why onWeatherForecastSearched does nothing.
        mquery = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)//检索参数为城市和天气类型，实时天气为1、天气预报为2
        mweathersearch = WeatherSearch(activity)
        mweathersearch.setOnWeatherSearchListener(this)
        mweathersearch.setQuery(mquery)
        mweathersearch.searchWeatherAsyn() //异步搜索
    }


    override fun onWeatherForecastSearched(p0: LocalWeatherForecastResult?, p1: Int) {

    }

    override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, rCode: Int) {

        // Labels change only on a success code with a non-null live result; for example a
        // temperature of "25" shows as "25°".
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (weatherLiveResult != null && weatherLiveResult.liveResult != null) {
                Log.e("weatherLiveResult", "weatherLiveResult")
                val weatherlive = weatherLiveResult.liveResult
                mTextWeather?.text = weatherlive.weather
                mTextCity?.text = weatherlive.city
                mTextTemperature?.text = weatherlive.temperature + "°"
            }
        }
    }

    /**
     * 显示头像菜单
     */
    private fun showMenuView() {
        // The list holds one entry, so the dialog offers a single item at position 0.
        val names = ArrayList<String>()
        names.add("个人信息")

        showDialog(SelectDialog.SelectDialogListener { view, holder, position, id ->
            when (position) {
                0 -> {//我的资料
                    checkRzMsg()
                }
                2 -> {//我的资料
                    checkRzMsg()
                }
            }
        }, names)
    }

    /**
     * 认证审核
     */
    private fun checkRzMsg() {
        // The label text is the state: "未认证" or "未通过" opens the certification form, "已认证" opens
        // the review screen, and any other text opens nothing.
        val status = tv_status.text.toString()
        if (status == "未认证" || status == "未通过") {
            //认证
            val intent = Intent(activity, JalnoVanRZTextActivity::class.java)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        } else if (status == "已认证") {
            //已认证
            val intent = Intent(activity, CheckRzMsgActivity::class.java)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's finish and preview-back results are told apart by resultCode; each also
        // needs a matching requestCode and non-null data, and only the first image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>
                if (images.size > 0) {
                    upLoadImg(images[0])
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as java.util.ArrayList<ImageItem>
                if (images.size > 0) {
                    upLoadImg(images[0])
                }
            }
        }
    }

    private fun upLoadImg(imgResult: ImageItem?) {
        if (imgResult == null) {
            Toast.makeText(activity, "请选择照片！", Toast.LENGTH_SHORT).show()
        }
    }


    // The dialog is shown only while the activity is not finishing, but it is returned either way.
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(activity!!, R.style.transparentFrameWindowStyle, listener, names)
        if (!activity!!.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    // Used for an empty token and for tokenTimeOut; "yes" clears the same three stored values as
    // logout and routes to login, while "no" just closes the dialog.
    private fun showMsgView(msg: String) {
        activity?.alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(activity!!).setToken(null)
                SPreference.getInstance(activity!!).setUserId(null)
                SPreference.getInstance(activity!!).setUserinfo(null)
                ARouter.getInstance().build("/app/login").navigation()
                activity?.finish()
            }
            noButton { }
        }!!.show()
    }

    // The presenter callbacks below end the pull-to-refresh spinner; showLoading changes nothing
    // on screen.
    override fun showLoading() {

    }

    override fun dismissLoading() {
        myinfo_RefreshLayout.finishRefresh()
    }

    // Errors are logged and only stop the spinner; the labels keep their last values.
    override fun showError(errorMsg: String) {
        myinfo_RefreshLayout.finishRefresh()
        Log.e("showError", "showError===" + errorMsg)
    }

    override fun showEmpty() {
        myinfo_RefreshLayout.finishRefresh()
    }

    override fun tokenTimeOut() {
        showMsgView("token过期，请重新登陆！")
    }

    // The location client is destroyed only if a load ever created it, and the presenter attached
    // in initView is detached.
    override fun onDestroy() {
        super.onDestroy()
        if (::mlocationClient.isInitialized) {
            mlocationClient.onDestroy()
        }
        mPresenter.detachView()
    }

    // A missing "code", "msg" or "data" key throws JSONException, which is caught below and leaves
    // the screen unchanged.
    override fun getUserInfo(data: String) {
        Log.e("getUserInfo", "getUserInfo===" + data)
        try {
            val jsObject = JSONObject(data)
            val code = jsObject.getInt("code")
            val msg = jsObject.getString("msg")
            // Code 200 is success: the phone is saved as user id, the data JSON replaces the cache
            // that initData reads next time, and the label, MQTT service and chat registration
            // follow. Any other code shows msg as a toast.
            if (code == 200) {
                val jsonObject = jsObject.getJSONObject("data")
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                val info = gson.fromJson(jsonObject.toString(), CpmttDriverInfo::class.java)
                SPreference.getInstance(activity!!).setUserId(info.phone)
                SPreference.getInstance(activity!!).setUserinfo(jsonObject.toString())
                val userInfo = jsonObject.toString()
                // JSONObject.toString gives at least "{}", so this check passes for every parsed
                // object.
                if (userInfo.isNotEmpty()) {
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    val info = gson.fromJson(jsonObject.toString(), CpmttDriverInfo::class.java)
                    if (info == null) {
                        tv_status.setText("未认证")
                    } else {
                        tv_status.setText(if (info.isCertificationPassed == "Y") "已认证" else "未通过")
                        val jsObject = JSONObject()
                        jsObject.put("userId", info.id)
                        user = info.phone
                        // The service starts with the server's phone even when it is null; chat
                        // registration below still requires a non-empty phone.
                        startLocalService(user)
                        Log.e("userphone", "user===" + user)
                        if ((user?.length ?: 0) > 0) {
                            checkUser(user)
                        }
                    }
                }

            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun startLocalService(mobile: String?) {
        val mqttIntent = Intent(activity, JalnovanMQTTService::class.java)
        // The running check matches the class name as a string, so this literal must follow any
        // rename of JalnovanMQTTService.
        val serviceIsWork = JalnoVanServiceUtils.isServiceWork(activity, "com.jalnovan.library.ui.service.JalnovanMQTTService")
        if (!serviceIsWork) {
            mqttIntent.putExtra("id", mobile)
            // From API 26 on, startForegroundService is used, which requires the started service
            // to call startForeground soon after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity?.startForegroundService(mqttIntent)
            } else {
                activity?.startService(mqttIntent)
            }
        }
    }

    // Type 1 is logged as a successful alct login; every other type and every error is only
    // logged.
    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        Log.e("MyinfoAlctArr", "type==" + type)
        if (type == 1) {
            Log.e("alct error", "msg==" + "安联登录成功")
        }
    }

    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        Log.e("MyinfoAlctArr", "type==" + type)
    }
}
