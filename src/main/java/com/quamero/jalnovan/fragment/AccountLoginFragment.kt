/*
 * Handles phone-and-password sign-in on the login screen. The agreement checkbox gates doLogin,
 * which checks the input and passes the encoded password and headers to UserLoginViewModel in a
 * RequestEntity. The result comes back through loginLiveData, which is observed in initView. On
 * success the tokens and expiry are stored in the view model, map privacy consent is recorded and
 * MainActivity opens; on failure the error message is shown. Agreement state lives in the view
 * model: declining the agreement dialog, or pressing the button on the root or emulator dialog,
 * exits the app. Register taps go to the hosting LoginActivity through OnFragmentSelectListener.
 */
package com.quamero.jalnovan.fragment

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.services.core.ServiceSettings
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.LoginActivity
import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnFragmentSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.login.UserLoginViewModel
import com.quamero.jalnovan.utils.EmulatorDetector
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.NetUtils
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.RootChecker
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.AcceptAgreDialog
import com.quamero.jalnovan.view.TipsView
import com.lxj.xpopup.impl.LoadingPopupView
import kotlinx.android.synthetic.main.fragment_account_login.view.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

class AccountLoginFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    private val TAG = AccountLoginFragment::class.java.simpleName
    private val LOCATION_PERMISSION_REQUEST_CODE = 1001

    /**
     * Created lazily on first use and scoped to this fragment, so isShowPwd, the agreement flag
     * and the token fields all go through the same instance.
     */
    private val userLoginViewModel by lazy { ViewModelProviders.of(this).get(UserLoginViewModel::class.java) }
    /**
     * Set only in onAttach when the host is LoginActivity; otherwise it stays null and both
     * register taps do nothing.
     */
    private var mListener: OnFragmentSelectListener? = null
    /**
     * Built from the activity on first use; login shows it, and the loginLiveData observer
     * dismisses it after either outcome.
     */
    val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(requireActivity()) }

    /**
     * 检查读写权限
     */
    private fun checkPersimmions() {
        if (!EasyPermissions.hasPermissions(requireActivity(), *PermisDatas.externalPermis)) {
            //没有读写权限
            if (!EasyPermissions.somePermissionDenied(this, *PermisDatas.externalPermis)) {
                //当前未拒绝过权限或当前已拒绝过权限但设置了“不再询问”
                EasyPermissions.requestPermissions(
                    this, "货运快车应用需要申请读写权限",
                    LOCATION_PERMISSION_REQUEST_CODE, *PermisDatas.externalPermis
                )
            } else {
                //当前已拒绝过权限
                showToast("请打开货运快车读写权限，否则可能会影响某些功能正常使用")
            }
        }
    }

    /**
     * 检查应用运行环境
     */
    private fun checkRoot() {
        // Because the second check is else-if, a rooted emulator gets only the root message; both
        // messages lead to exitApp through the dialog button.
        if (RootChecker.isDeviceRooted(App.instance)) {
            showExitedView("应用无法在获取Root权限的设备运行")
        } else if (EmulatorDetector.isRunningOnEmulator(App.instance)) {
            showExitedView("应用无法在模拟器设备运行")
        }
    }

    private fun doLogin() {
        // Checks run in this order: agreement, empty phone, phone length, empty password. The
        // first one that fails shows a toast and stops, so login is reached only when all pass.
        val accepted = requireView().account_checkbox.isChecked
        if (!accepted) {
            showToast("请阅读和接受货运快车服务协议！")
            return
        }
        val mobile = requireView().editPhone.text.toString().trim()
        val pwd = requireView().editPwd.text.toString().trim()

        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号不能为空！")
            return
        }

        // trim removes only leading and trailing spaces, so "138 0000 0000" keeps its inner
        // spaces, has 13 characters and is rejected; only the length is checked, not the digits.
        if (mobile.length != 11) {
            showToast("请输入正确手机号！")
            return
        }

        if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空！")
            return
        }

        login(mobile, pwd)
    }

    /**
     * 启动主界面
     */
    private fun launchMainActivity() {
        requireActivity().run {
            // Inside run, isAdded has no Activity member to bind to, so it refers to the fragment;
            // navigation is skipped when the fragment is not attached.
            if (!isAdded) {
                return
            }
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            // Finishing the login activity takes it off the back stack, so pressing back in
            // MainActivity does not return to login.
            finish()
        }
    }

    private fun login(mobile: String, pwd: String) {
        // Only the password is encoded; the phone number is sent as username and scope is always
        // server. The fields are form data, which matches the Content-Type header below.
        val password = NetUtils.encode(pwd)
        val httpsParams = mapOf(
            "username" to mobile,
            "password" to password,
            "scope" to "server"
        )

        val httpsHeaders = mapOf(
            "Authorization" to "Basic dGVzdDp0ZXN0",
            "Accept-Language" to "zh-CN,zh",
            "Content-Type" to "application/x-www-form-urlencoded"
        )

        loadingView?.show()
        val enty = RequestEntity(httpsHeaders, httpsParams)
        // Nothing is returned here; the outcome is posted to loginLiveData and handled by the
        // observer registered in initView.
        userLoginViewModel.getLoginInfo(enty)
    }

    override fun initData() {
        // The dialog opens only when the view model reports that the agreement has not been
        // accepted.
        if (!userLoginViewModel.getAcceptAgre()) {
            showAgreView()
        }
    }

    /**
     * Only a refusal acts, by exiting the app; accepting does nothing here and does not tick the
     * checkbox. The let block is skipped when the fragment has no activity.
     */
    private fun setAcceptAgreStatus(bln:Boolean) {
        activity?.let {
            if (!bln) {
                exitApp()
            }
        }
    }

    /**
     * 弹出接受协议弹窗
     */
    private fun showAgreView() {
        // The same dialog also opens when the agreement text is tapped, so it can appear more than
        // once under this tag.
        AcceptAgreDialog.showView(childFragmentManager, "AcceptAgreView", object : OnAcceptAgreListener {
            override fun onCancel() {
                setAcceptAgreStatus(false)
            }

            override fun onSelect() {
                setAcceptAgreStatus(true)
            }
        })
    }

    /**
     * 弹出tips下线弹窗
     */
    private fun showExitedView(msg: String) {
        TipsView.showView(msg,childFragmentManager, "ExitedAView", object : OnButtonClickListener {
            /**
             * 主按钮点击
             */
            override fun onPositiveClick() {
                exitApp()
            }
        })
    }

    override fun initView(view: View) {

        // The span colours the text from index 7 to the end and leaves the first seven characters
        // in the default colour. The string resource needs at least 7 characters, because setSpan
        // throws when start is past the end.
        requireView().account_tv_xy.text = resources.getString(R.string.app_agre_name)

        val str = requireView().account_tv_xy.text.toString()
        val wordTextSpan = SpannableString(str)
        //协议名称着色
        wordTextSpan.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.login_register_text_clolor)
            ), 7, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().account_tv_xy.text = wordTextSpan

        requireView().btn_account_login.setOnClickListener {
            doLogin()
        }

        requireView().account_tv_xy.setOnClickListener {
            showAgreView()
        }

        requireView().tv_register.setOnClickListener {
            mListener?.onSelectRegister()
        }

        requireView().img_right.setOnClickListener {
            mListener?.onSelectRegister()
        }

        // Every toggle stores acceptance in the view model; the root and emulator checks run only
        // when the box is ticked.
        requireView().account_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            userLoginViewModel.setAcceptAgre(isChecked)
            if(isChecked){
                checkRoot()
            }
        }

        requireView().img_pwd_statu.setOnClickListener {

            // isShowPwd records whether the password is currently visible, and the icon and
            // transformation method are always switched together with it.
            if (!userLoginViewModel.isShowPwd) {
                requireView().img_pwd_statu.setImageResource(R.mipmap.icon_action_show)
                requireView().editPwd.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                userLoginViewModel.isShowPwd = true
            } else {
                userLoginViewModel.isShowPwd = false
                requireView().img_pwd_statu.setImageResource(R.mipmap.icon_action_hide)
                requireView().editPwd.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        // Observed with the fragment as lifecycle owner, so results are delivered only while it is
        // active.
        userLoginViewModel.loginLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "login isSuccess=${result.isSuccess}")
            val res = result.getOrNull()
            if (res != null) {
                userLoginViewModel.token = res.accessToken
                userLoginViewModel.refreshToken = res.refreshToken
                // expiresIn is taken as seconds and converted to an absolute time in milliseconds:
                // with expiresIn 7200 the expiry is now + 7,200,000 ms.
                val expiresTime = System.currentTimeMillis() + res.expiresIn * 1000
                userLoginViewModel.tokenTime = expiresTime
                showToast("登录成功")
                //登录成功后更新地图隐私政策和协议状态
                ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
                ServiceSettings.updatePrivacyAgree(requireActivity(), true)
                launchMainActivity()
            } else {
                // A failure whose exception has no message shows no toast; only the loading popup
                // is dismissed.
                val e = result.exceptionOrNull()?.message
                e?.let { showToast(it) }
            }
            loadingView?.dismiss()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_login
    }

    companion object {
        @JvmStatic
        fun newInstance() = AccountLoginFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering the host depends on LoginActivity implementing OnFragmentSelectListener; any
        // other host leaves mListener null.
        if (context is LoginActivity) {
            mListener = context
        }
    }

    /**
     * Only request code 1001 shows the failure toast; denials with other codes are ignored.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            showToast("读写权限申请失败！")
            return
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what routes it to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Clears both fields. If the password was showing, it also restores the hidden icon and the
     * masking transformation.
     */
    fun reset(){
        requireView().editPhone?.setText("")
        requireView().editPwd?.setText("")
        if (userLoginViewModel.isShowPwd) {
            userLoginViewModel.isShowPwd = false
            requireView().img_pwd_statu.setImageResource(R.mipmap.icon_action_hide)
            requireView().editPwd.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }
}
