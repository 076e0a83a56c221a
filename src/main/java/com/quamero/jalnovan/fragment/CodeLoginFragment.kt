/*
 * Runs an SMS-code screen where the user accepts the service agreement, asks for a verification
 * code, registers with phone and code, and is then logged in automatically. Click handlers check
 * the phone and code fields and pass RequestEntity calls to a UserLoginViewModel scoped to this
 * fragment. Results return through three LiveData observers registered in initView. A successful
 * code request starts a 60-second countdown on the get-code button, held in a CompositeDisposable
 * that reset and onDestroyView clear. A registration result with code 0 calls doLogin, and a
 * successful login stores the tokens before opening MainActivity.
 */
package com.quamero.jalnovan.fragment

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.amap.api.services.core.ServiceSettings
import com.quamero.jalnovan.MainActivity
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.LoginActivity
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnFragmentSelectListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.login.UserLoginViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.AcceptAgreDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

class CodeLoginFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Set only when the host is LoginActivity; when it stays null, the back controls just reset
     * the form.
     */
    private var mListener: OnFragmentSelectListener? = null
    private val TAG = CodeLoginFragment::class.java.simpleName

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so this fragment's observers
     * and calls share one instance.
     */
    private val userLoginViewModel: UserLoginViewModel by lazy {
        ViewModelProviders.of(this).get(UserLoginViewModel::class.java)
    }

    private val LOCATION_PERMISSION_REQUEST_CODE = 1001

    /**
     * Requests PermisDatas.externalPermis only when one of them is missing. If none was denied
     * before, it asks with a rationale; otherwise it only shows a toast asking the user to enable
     * them in settings.
     */
    private fun checkPersimmions() {
        val externalPermis = PermisDatas.externalPermis
        if (!EasyPermissions.hasPermissions(requireActivity(), *externalPermis)) {
            if (!EasyPermissions.somePermissionDenied(
                    this,
                    *externalPermis
                )
            ) {
                EasyPermissions.requestPermissions(
                    this,
                    "货运快车应用需要申请读写权限",
                    LOCATION_PERMISSION_REQUEST_CODE,
                    *externalPermis
                )
            } else {
                "请打开货运快车读写权限，否则可能会影响某些功能正常使用".showToast()
            }
        }
    }

    /**
     * Requires the agreement box to be checked and the phone to be exactly 11 characters. Unlike
     * doLogin, this method does not trim the phone. The loading view shown here is dismissed by
     * the getLoginSmsCodeLiveData observer.
     */
    private fun doGetCode() {
        if (!requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) {
            "请阅读和接受货运快车服务协议！".showToast()
            return
        }
        val phone =
            requireView().findViewById<EditText>(R.id.editPhone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            "手机号不能为空！".showToast()
            return
        }
        if (phone.length != 11) {
            "请输入正确手机号！".showToast()
            return
        }
        loadingView.show()

        /**
         * 验证码
         */
        userLoginViewModel.getLoginSmsCode(RequestEntity(emptyMap(), mapOf("mobile" to phone)))
    }

    /**
     * Called from both back controls before switching screens.
     */
    fun reset() {
        // clear rather than dispose keeps the container usable, so a later doInterval can add a
        // new countdown after a reset.
        mCompositeDisposable.clear()
        requireView().findViewById<TextView>(R.id.tv_getCode)?.apply {
            text = "获取验证码"
            isEnabled = true
        }
        requireView().findViewById<EditText>(R.id.editPhone)?.apply {
            setText("")
        }
        requireView().findViewById<EditText>(R.id.editCode)?.apply {
            setText("")
        }

    }

    /**
     * Number of countdown ticks, one per second.
     */
    private val SPLASH_DELAY_SECONDS: Long = 60 //单位秒
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Created on first use because LoadingViewUtil.init needs the attached activity.
     */
    val loadingView by lazy {
        LoadingViewUtil.init(this.requireActivity())
    }

    /**
     * Counts down on the get-code button. interval emits 0,1,…,59, one second apart, take caps it
     * at 60 events, and map turns them into 60,59,…,1. So the first tick, after one second, shows
     * "(60)" and disables the button. The tick that maps to 1 restores the original text and
     * re-enables the button instead of showing "(1)".
     */
    private fun doInterval() {
        var disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .take(SPLASH_DELAY_SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()) //这里的参数是一个long类型，代表第几次事件的发送，从0开始计算
            .map { aLong: Long? -> SPLASH_DELAY_SECONDS - aLong!! }
            .subscribe(Consumer { aLong ->
                if (aLong != null && aLong == 1L) {
                    // 执行完毕恢复原始状态
                    requireView().findViewById<TextView>(R.id.tv_getCode).apply {
                        text = "获取验证码"
                        isEnabled = true
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_getCode).apply {
                        text = "已发送(" + aLong + ")"
                    }
                    requireView().findViewById<TextView>(R.id.tv_getCode).apply {
                        isEnabled = false
                    }
                }
            })
        // Keeps the subscription so reset and onDestroyView can stop it. Otherwise later ticks
        // would call requireView on a view that no longer exists, and requireView throws.
        mCompositeDisposable.add(disposable)
    }

    /**
     * Runs only after a successful registration. The phone goes out twice: plainly as username and
     * with an "SMS@" prefix as mobile. The loading view is dismissed in the smsLoginLiveData
     * observer.
     */
    private fun doLogin() {
        val phone =
            requireView().findViewById<EditText>(R.id.editPhone).text.toString().trim()
        val code = requireView().findViewById<EditText>(R.id.editCode).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            "手机号不能为空！".showToast()
            return
        }
        if (phone.length != 11) {
            "请输入正确手机号！".showToast()
            return
        }
        if (TextUtils.isEmpty(code)) {
            "验证码不能为空！".showToast()
            return
        }
        loadingView.show()

        val headerData = mapOf(
            "Authorization" to "Basic <CLIENT_CREDENTIALS>"
        )

        val fieldData = mapOf(
            "code" to code,
            "mobile" to "SMS@" + phone,
            "username" to phone
        )
        /**
         * 登录
         */
        userLoginViewModel.getSmsLoginInfo(RequestEntity(headerData, fieldData))

    }

    /**
     * Validates the same fields as doLogin and also requires the agreement box. Its result drives
     * regLiveData, which chains into doLogin when code is 0.
     */
    private fun doReg() {
        if (!requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) {
            "请阅读和接受货运快车服务协议！".showToast()
            return
        }
        val phone =
            requireView().findViewById<EditText>(R.id.editPhone).text.toString().trim()
        val code = requireView().findViewById<EditText>(R.id.editCode).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            "手机号不能为空！".showToast()
            return
        }
        if (phone.length != 11) {
            "请输入正确手机号！".showToast()
            return
        }

        if (TextUtils.isEmpty(code)) {
            "验证码不能为空！".showToast()
            return
        }
        val fieldData = mapOf(
            "code" to code,
            "mobile" to phone
        )
        /**
         * 注册
         */
        userLoginViewModel.reg(RequestEntity(emptyMap(), fieldData))


    }

    /**
     * Returns early if the fragment is no longer added. finish closes the host, so the login
     * screen is left off the back stack under MainActivity.
     */
    private fun launchMainActivity() {
        requireActivity().apply {
            if (!isAdded) {
                return
            }
            startActivity<MainActivity>()
            overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
            finish()
        }
    }

    private fun setAcceptAgreStatus(status: Boolean) {
        activity?.let {
        }

    }

    /**
     * Opens the agreement dialog from the child fragment manager under the tag "AcceptAgreView".
     */
    private fun showViews() {
        AcceptAgreDialog.showView(childFragmentManager, "AcceptAgreView", object :
            OnAcceptAgreListener {
            override fun onCancel() {
                setAcceptAgreStatus(false)

            }

            override fun onSelect() {
                setAcceptAgreStatus(true)


            }
        })
    }

    /**
     * Copies the stored agreement flag into the checkbox and shows the agreement dialog right away
     * when it is false.
     */
    override fun initData() {
        activity?.apply {
            (userLoginViewModel.getAcceptAgre()).apply acceptAgre@{
                requireView().findViewById<CheckBox>(R.id.checkBox).apply {
                    isChecked = this@acceptAgre
                }
                if (!this) {
                    showViews()
                }
            }
        }
    }

    /**
     * Wires the click handlers and registers all three result observers, each of which dismisses
     * the loading view whatever the outcome.
     */
    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv_xy).apply {
            text = resources.getString(R.string.app_agre_name)
            val textStr = this.text.toString()
            val spannableString = SpannableString(textStr)
            val what =
                ForegroundColorSpan(
                    resources.getColor(R.color.login_register_text_clolor)
                )
            // Colors from character index 7 to the end of app_agre_name. With a 15-character
            // string, indices 7 to 14 are colored. If the string is shorter than 7 characters,
            // setSpan throws.
            spannableString.setSpan(
                what,
                7,
                textStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            this.text = spannableString
        }

        requireView().findViewById<TextView>(R.id.tv_getCode).setOnClickListener {
            doGetCode()
        }
        requireView().findViewById<Button>(R.id.btn_code_login).setOnClickListener {
            doReg()
        }

        requireView().findViewById<TextView>(R.id.tv_xy).setOnClickListener {
            showViews()
        }

        // Saves every change of the checkbox, so initData reads the user's latest choice.
        requireView().findViewById<CheckBox>(R.id.checkBox)
            .setOnCheckedChangeListener { buttonView, isChecked -> userLoginViewModel.setAcceptAgre(isChecked) }

        requireView().findViewById<TextView>(R.id.tv_register_back).setOnClickListener {
            reset()
            mListener?.onSelectLogin()
        }
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener {
            reset()
            mListener?.onSelectLogin()
        }
        userLoginViewModel.regLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val loginResult = result.getOrNull()
            if (loginResult != null) {
                // A non-null result with a code other than 0 gets no toast and stops the chain
                // quietly.
                if (loginResult?.let { it.code } == 0) {
                    doLogin()
                }
            } else {
                result.exceptionOrNull()?.message?.apply {
                    this.showToast()
                }
            }
            loadingView.dismiss()
        })
        // Starts the countdown only on code 0. Any other code shows a failure toast, and an
        // exception shows its message.
        userLoginViewModel.getLoginSmsCodeLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val loginResult = result.getOrNull()
            if (loginResult != null) {
                if (loginResult?.let { it.code } == 0) {
                    doInterval()
                    "验证码已发送！".showToast()
                } else {
                    "验证码获取失败！".showToast()
                }
            } else {
                result.exceptionOrNull()?.message?.apply {
                    this.showToast()
                }
            }
            loadingView.dismiss()
        })

        userLoginViewModel.smsLoginLiveData.observe(this, Observer { result ->

            LogUtil.d(TAG, result.toString())
            val loginResult = result.getOrNull()
            if (loginResult != null) {

                userLoginViewModel.token = loginResult.accessToken
                userLoginViewModel.refreshToken = loginResult.refreshToken
                // Converts expiresIn from seconds to an absolute time in milliseconds. For
                // example, expiresIn 7200 gives now plus 7,200,000 ms.
                userLoginViewModel.tokenTime =
                    System.currentTimeMillis() + loginResult.expiresIn * 1000
                "登录成功".showToast()
                // Marks the map SDK's privacy notice as shown and agreed before MainActivity
                // starts.
                ServiceSettings.updatePrivacyShow(requireActivity(), true, true)
                ServiceSettings.updatePrivacyAgree(requireActivity(), true)
                launchMainActivity()
            } else {
                result.exceptionOrNull()?.message?.apply {
                    this.showToast()
                }
            }
            loadingView.dismiss()
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): CodeLoginFragment {
            return CodeLoginFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginActivity) {
            mListener = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCompositeDisposable.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_code_login
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Only requests made with LOCATION_PERMISSION_REQUEST_CODE produce the failure toast.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            "读写权限申请失败！".showToast()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }
}
