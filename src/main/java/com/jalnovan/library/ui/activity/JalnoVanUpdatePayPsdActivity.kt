/*
 * Lets a logged-in user change their wallet password. init reads the token and the stored user
 * JSON from SPreference, fills in the phone field and wires the back and save buttons. doSave
 * checks the input, posts a JSON body through saveWalletPwd and hands the reply to setDatas.
 * Success and session problems both lead to a dialog whose confirm button clears the stored token,
 * userId and userinfo and routes to /app/login. init sets userId and token, and doSave reads them,
 * so init must run first.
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
import org.json.JSONObject

class JalnoVanUpdatePayPsdActivity : CBaseActivity() {
    /**
     * Set from the parsed user info in init. If that info is absent it stays null and goes into
     * the request as it is.
     */
    private var userId: String? = null
    private var token: String? = null
    private lateinit var mEditPhone: EditText
    private lateinit var mEditNewPsd: EditText
    private lateinit var mEditPass: EditText
    /**
     * One dialog instance, shown before the request and dismissed in both the success and the
     * error callback.
     */
    val loadingView = CLoadingDialogFragment.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_update_paypsd)

        init()
    }
    fun init(){
        mEditPhone = findViewById(R.id.editPhone)
        mEditNewPsd = findViewById(R.id.editPass_new)
        mEditPass = findViewById(R.id.editPass_again)

        // On a missing token init returns right after the dialog, so the buttons are never wired
        // and doSave cannot run.
        token = SPreference.getInstance(this).token
        if(token.isNullOrEmpty()){
            showMsgView("Token为空，请重新登陆！")
            return
        }

        val userinfo = SPreference.getInstance(this).userinfo
        if(userinfo!!.isNotEmpty()){
            // The user info is stored as JSON text; the Gson date pattern lets date fields in that
            // text be parsed.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            val info: CpmttDriverInfo? = gson.fromJson(userinfo, CpmttDriverInfo::class.java)
            if(info!=null){
                userId = info.id
                if(!info.phone.isNullOrEmpty()){
                    mEditPhone.setText(info.phone)
                }
                val jsonObject = JSONObject()
                jsonObject.put("userId", info.id)
            }else{
                showMsgView("用户信息为空，请重新登陆！")
            }
        }else{
            showMsgView("用户信息为空，请重新登陆！")
        }

        // overridePendingTransition is called after finish so the slide animation applies to this
        // screen's exit.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            doSave()
        }
    }

    fun doSave(){
        // This trim drops every character at or below a space, control characters included.
        val phone = mEditPhone.text.toString().trim { it <= ' ' }
        val oldPsd = mEditPass.text.toString().trim { it <= ' ' }
        val newPsd = mEditNewPsd.text.toString().trim { it <= ' ' }
        // Checks run in order: the phone must be exactly 11 characters, then each password must be
        // non-empty and at least 6 long. The first failure shows a toast and stops; for example, a
        // 10-digit phone stops here.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(oldPsd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (oldPsd.length < 6) {
            Toast.makeText(this, "密码至少六位！", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(newPsd)) {
            Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show()
            return
        }
        if (newPsd.length < 6) {
            Toast.makeText(this, "新密码至少六位！", Toast.LENGTH_SHORT).show()
            return
        }

        // The value from mEditPass is sent as oldPassWord and the value from mEditNewPsd as
        // newPassWord.
        val json = JSONObject()
        json.put("userId", userId)
        json.put("oldPassWord", oldPsd)
        json.put("newPassWord", newPsd)

        loadingView.showF(supportFragmentManager, "loadingVew")
        val requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val service = RetrofitManager.getService()
        // ioToMain runs the call off the main thread and delivers results on it, so the callbacks
        // can show toasts and dialogs.
        service.saveWalletPwd(token!!, requestBody)
            .compose(SchedulerUtils.ioToMain())
            .subscribe( Consumer<ResponseBody> { data ->
                loadingView.dismissAllowingStateLoss()
                try {
                    // An OkHttp body can be read only once, so the text is kept and passed to
                    // setDatas instead of reading data again.
                    val dataJson = data.string()
                    val jsop = JSONObject(dataJson)
                    // Code 401 means an expired session. A reply without "code" throws here and is
                    // shown as a toast by the catch below.
                    if (jsop.getInt("code") == 401) {
                        showMsgView("token过期，请重新登陆")
                        return@Consumer
                    }
                    setDatas(dataJson)
                } catch (e: Exception) {
                    val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                }
            },  { error ->
                loadingView.dismissAllowingStateLoss()
                val toast = Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            })
    }

    /**
     * Parses the reply again and needs both "code" and "msg"; if either is missing it throws into
     * doSave's catch. Code 200 opens the success dialog, and any other code toasts msg.
     */
    fun setDatas(data:String){
        val json = JSONObject(data)
        val code:Int = json.getInt("code")
        val msg:String = json.getString("msg")
        if(code==200){
            // Confirming clears the session and sends the user to log in again. Declining only
            // closes the dialog.
            alert("钱包密码修改成功！", "提示") {
                positiveButton(android.R.string.yes){
                    SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).token = null
                    SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).userId = null
                    SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).userinfo = null
                    ARouter.getInstance().build("/app/login").navigation()
                    finish()
                }
                negativeButton(android.R.string.no){

                }
            }.show()
        }else{
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    /**
     * Uses the same logout flow as the success dialog. The negative button does nothing, so the
     * user stays on this screen.
     */
    private fun showMsgView(msg:String){
        alert(msg, "提示") {
            positiveButton(android.R.string.yes){
                SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).token = null
                SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).userId = null
                SPreference.getInstance(this@JalnoVanUpdatePayPsdActivity).userinfo = null
                ARouter.getInstance().build("/app/login").navigation()
                finish()
            }
            negativeButton(android.R.string.no){

            }
        }.show()
    }
}
