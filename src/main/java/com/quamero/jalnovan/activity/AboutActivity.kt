package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.driver.ServicePhoneViewModel
import com.quamero.jalnovan.utils.APKVersionCodeUtils
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

class AboutActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    private val TAG = AboutActivity::class.java.simpleName
    /**
     * Must match the branches in onPermissionsGranted and onPermissionsDenied, or their results
     * are ignored.
     */
    private val PHONE_PERMISSION_REQUEST_CODE = 1003
    /**
     * Holds the number across the asynchronous permission request; set only in requestPersimmions
     * and read only in onPermissionsGranted.
     */
    var phonwNum: String? = null
    /**
     * Created on first access, which is in initView, and scoped to this activity so it is shared
     * with the observer.
     */
    private val servicePhoneViewModel by lazy { ViewModelProviders.of(this).get(ServicePhoneViewModel::class.java) }
    private fun checkPhonePersimmions(num: String?) {
        if (!EasyPermissions.hasPermissions(this, *PermisDatas.callPhonePermis)) {
            //没有相关权限
            showPersimmionsView(num)
        } else {
            doCall(num)
        }
    }

    /**
     * 一键拨号
     */
    private fun doCall(num: String?) {
        // A null number returns silently, with no call and no message.
        if (num != null) {
            // ACTION_CALL dials at once instead of opening the dialer, so it needs the call
            // permission; both callers reach it only after that permission is checked or granted.
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$num")
            intent.data = data
            startActivity(intent)
        }

    }


    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        titleMenu("关于我们", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                // The left-sliding exit animation reverses the right-sliding enter animation used
                // in startAction.
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }

        })
    }

    private fun initView() {
        // The token is sent as a bearer Authorization header; the second map of the request is
        // empty.
        val map = mapOf(
                "Authorization" to "bearer ${servicePhoneViewModel.token}"
        )
        servicePhoneViewModel.servicePhone(RequestEntity(map, mapOf()))
        val versionName = APKVersionCodeUtils.getVerName(this)
        tv_build_num.text = "V$versionName"
        tv_yhxy.text = "${resources.getString(R.string.app_name)}用户协议"
        tv_yczc.text = "${resources.getString(R.string.app_name)}隐私政策"
        tv_company_name.text = "${resources.getString(R.string.company_name)}  版权所有";
        layout_yhxi.setOnClickListener {
            CommonAgreActivity.startAction(activity = this, title = "用户协议", url = "https://docs.example/agreement.html")
        }

        layout_yszc.setOnClickListener {
            CommonAgreActivity.startAction(activity = this, title = "隐私政策", url = "https://docs.example/privacyagre.html");
        }

        layout_szzs.setOnClickListener {
            CommonAgreActivity.startAction(activity = this, title = "数字证书协议", url = "https://docs.example/szzs.html");
        }

        // Reads the text shown at tap time, so before the response arrives this is whatever the
        // layout holds.
        tv_service_num.setOnClickListener {
            val tvServiceNum = tv_service_num.text.toString()
            if (tvServiceNum.isNotEmpty()) {
                checkPhonePersimmions(tvServiceNum.replace("-", ""))
            } else {
                showToast("客服电话为空")
            }
        }

        servicePhoneViewModel.servicePhoneLiveDate.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            // result is a Kotlin Result: a null value means failure, and the exception's message,
            // if any, is toasted instead.
            val servicePhone = result.getOrNull()
            if (servicePhone != null) {
                val customers = servicePhone.data.customer
                // Only the first customer is used; a null or empty list leaves the displayed
                // number unchanged.
                if (customers != null && customers.isNotEmpty()) {
                    val customer = customers[0]
                    tv_service_num.text = customer.num.toString()
                }

            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }

        })
    }

    private fun requestPersimmions(num: String?) {
        //申请权限
        val listPermissions = PermisDatas.callPhonePermis;
        // Saved before the request because the grant arrives later through a separate callback.
        phonwNum = num
        EasyPermissions.requestPermissions(this, resources.getString(R.string.app_name) + "应用需要申请打电话权限，用于应用内快捷拨号", PHONE_PERMISSION_REQUEST_CODE, *listPermissions)
    }

    /**
     * 查看提示框
     */
    private fun showPersimmionsView(num: String?) {
        val content = resources.getString(R.string.app_name) + "应用需要申请拨打电话权限，用于应用内快捷拨号"
        // Cancelling the dialog does nothing, so no request is made and no call is placed.
        DialogView.showView(content, supportFragmentManager, "PersimmionsView", object : OnAcceptAgreListener {
            override fun onSelect() {
                requestPersimmions(num)
            }

            override fun onCancel() {
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        init()
    }


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PHONE_PERMISSION_REQUEST_CODE -> {
                // Only a toast; phonwNum keeps the number, and a later tap starts the flow again.
                showToast("未获取允许拨打电话权限")
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PHONE_PERMISSION_REQUEST_CODE -> {
                doCall(phonwNum)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }




    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Uses the same slide-in animation pair that the back button reverses.
            activity.startActivity<AboutActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
