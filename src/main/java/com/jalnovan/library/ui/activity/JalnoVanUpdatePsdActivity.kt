/*
 * Implements a change-password screen. init reads the saved token and user JSON from SPreference,
 * fills the phone field and attaches the back and save listeners. doSave checks the input, builds
 * a JSON body and posts it through RetrofitManager's saveLoginPwd on an IO-to-main scheduler. The
 * reply goes through a 401 check, then to setDatas. On success, or when showMsgView's prompt is
 * accepted, the saved session is cleared and the app routes to "/app/login".
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.ui.fragment.CLoadingDialogFragment
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.GsonBuilder
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton
import org.json.JSONException
import org.json.JSONObject

class JalnoVanUpdatePsdActivity : CBaseActivity() {

    private var mEditPhone: EditText? = null
    private var mEditPass: EditText? = null
    private var mEditNewPsd: EditText? = null
    private var token: String? = null
    private var userId: String? = null
     /**
      * Created when the activity is constructed. It is shown before each request and dismissed in
      * both the success and error consumers.
      */
     val loadingView: CLoadingDialogFragment = CLoadingDialogFragment.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_update_psd)
        init()
    }

     fun init() {

        mEditPhone = findViewById(R.id.editPhone)
        mEditNewPsd = findViewById(R.id.editPass_new)
        // The value sent as oldPassWord comes from the view with id editPass_again.
        mEditPass = findViewById(R.id.editPass_again)

        token = SPreference.getInstance(this@JalnoVanUpdatePsdActivity).token
        //获取token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            // Returning here skips attaching the back and save listeners. This means doSave can
            // only be reached through the save button once a non-empty token is stored.
            return
        }

        //获取登录者ID
        val userinfo = SPreference.getInstance(this@JalnoVanUpdatePsdActivity).userinfo
        // An empty string shows the alert. The !! means a null stored value is not handled here.
        if (userinfo!!.isNotEmpty()) {
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val driverInfo = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if (driverInfo != null) {
                userId = driverInfo.id
                if (!driverInfo.phone.isNullOrEmpty()) {
                    mEditPhone!!.setText(driverInfo.phone)
                }
                val params = JSONObject()
                params.put("userId", driverInfo.id)
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }

        } else {
            // Unlike the token branch, this path does not return. The listeners are still
            // attached, so saving can proceed with userId left null.
            showMsgView("用户信息为空，请重新登陆！")
        }


        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            doSave()
        }
    }

    fun doSave() {
        // The trim predicate strips spaces and control characters (code points up to U+0020) from
        // both ends.
        val phone = mEditPhone!!.text.toString().trim { it <= ' ' }
        val old_pass = mEditPass!!.text.toString().trim { it <= ' ' }
        val new_pass = mEditNewPsd!!.text.toString().trim { it <= ' ' }

        // Only the length is checked: exactly 11 characters are required, so a 10-character entry
        // is rejected.
        if (phone.length != 11) {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, "请输入正确手机号！", Toast.LENGTH_SHORT).show()
            return
        }
        // The empty check runs before the length check so each case gets its own message. For
        // example, a 5-character password fails only the second check.
        if (TextUtils.isEmpty(old_pass)) {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, "密码不能为空！", Toast.LENGTH_SHORT).show()
            return
        } else if (old_pass.length < 6) {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, "密码至少六位！", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(new_pass)) {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, "新密码不能为空！", Toast.LENGTH_SHORT).show()
            return
        } else if (new_pass.length < 6) {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, "新密码至少六位！", Toast.LENGTH_SHORT).show()
            return
        }

        val params = JSONObject()
        // If userId is null, put removes the key and the request goes out without userId.
        params.put("userId", userId)
        params.put("oldPassWord", old_pass)
        params.put("newPassWord", new_pass)
        // Shown before the call and dismissed in both consumers, so every outcome ends the loading
        // state.
        loadingView.showF(this@JalnoVanUpdatePsdActivity.supportFragmentManager, "loadingView")

        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        // token is non-empty here, because the save listener is attached only after init's token
        // check passes.
        RetrofitManager.getService().saveLoginPwd(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer<ResponseBody> { responseBody ->
                    loadingView.dismissAllowingStateLoss()
                    try {
                        val responseInfo = responseBody.string()
                        // If the body is not JSON or has no integer "code", the exception goes to
                        // the catch below and its message is toasted.
                        val code = JSONObject(responseInfo).getInt("code")
                        if (code == 401) {// token过期
                            showMsgView("token过期，请重新登陆")
                        } else {
                            // setDatas parses the same string again. Its JSONException is caught
                            // by the enclosing try.
                            setDatas(responseInfo)
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@JalnoVanUpdatePsdActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> { throwable ->
                    loadingView.dismissAllowingStateLoss()
                    // Network and HTTP failures arrive here rather than in the try block above.
                    Toast.makeText(this@JalnoVanUpdatePsdActivity, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }

    //密码修改成功，重新登陆
    @Throws(JSONException::class)
    fun setDatas(data: String) {
        val `object` = JSONObject(data)
        val code = `object`.getInt("code")
        // "msg" is read even when code is 200. If it is missing, the success alert never appears
        // and the caller's catch toasts the error.
        val msg = `object`.getString("msg")
        if (code == 200) {
            alert("密码修改成功！请重新登陆", "提示") {
                yesButton {
                    // Clearing token, userId and userinfo before navigating means the next init of
                    // this screen would find no token.
                    SPreference.getInstance(this@JalnoVanUpdatePsdActivity).token = null
                    SPreference.getInstance(this@JalnoVanUpdatePsdActivity).userId = null
                    SPreference.getInstance(this@JalnoVanUpdatePsdActivity).userinfo = null
                    ARouter.getInstance().build("/app/login").navigation()
                    finish()
                }
                // Dismissing with "no" leaves the session intact and keeps this screen open.
                noButton {}
            }.show()
        } else {
            Toast.makeText(this@JalnoVanUpdatePsdActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used both for a missing token or user and for a 401. Accepting clears the same three session
     * values that the success path clears.
     */
    private fun showMsgView(msg: String) {
        alert(msg, "提示") {
            yesButton {
                SPreference.getInstance(this@JalnoVanUpdatePsdActivity).token = null
                SPreference.getInstance(this@JalnoVanUpdatePsdActivity).userId = null
                SPreference.getInstance(this@JalnoVanUpdatePsdActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            noButton {}
        }.show()
    }
}
