/*
 * Shows a list of support phone numbers and places a direct call when an entry is tapped. On
 * startup, initView sends a token-authorised request through ServicePhoneViewModel, and the
 * observed result fills the view model's shared mList, which the adapter renders. A tap goes first
 * through a permission check. If the permission is missing, a dialog explains the need,
 * EasyPermissions asks the system, and the tapped number is kept in phonwNum until
 * onPermissionsGranted can dial it. The loading view and the status view switch between empty,
 * content and error as the request starts, succeeds or fails.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.ServicePhoneAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UrgentEntity
import com.quamero.jalnovan.logic.model.UrgentRes
import com.quamero.jalnovan.ui.driver.ServicePhoneViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.quamero.jalnovan.view.TitleMenuLayout.OnMenuClickListener
import kotlinx.android.synthetic.main.activity_connect.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

class ConnectActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private val TAG = this::class.java.simpleName
    /**
     * Ties the EasyPermissions request to its callbacks; both permission handlers ignore results
     * that carry any other code.
     */
    private val PHONE_PERMISSION_REQUEST_CODE = 1003
    private val servicePhoneViewModel by lazy {
        ViewModelProviders.of(this).get(ServicePhoneViewModel::class.java)
    }

    private val loadingView by lazy {
        LoadingViewUtil.init(
            this@ConnectActivity
        )
    }

    private lateinit var adapter: ServicePhoneAdapter
    /**
     * Holds the number to dial across the system permission prompt, because the callback only gets
     * back the request code and not the tapped entry.
     */
    var phonwNum: String? = null

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<ConnectActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * Dials at once when every permission from PermisDatas is already held; otherwise it shows the
     * explanation dialog first.
     */
    private fun checkPhonePersimmions(num: String?) {
        val perms = PermisDatas.getCallPhonePermis()
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            // Do not have permissions, request them now
            showPersimmionsView(num)
        } else {
            doCall(num)
        }
    }

    /**
     * ACTION_CALL starts the call without opening the dialer, so it needs the call permission
     * checked above; a null number does nothing.
     */
    private fun doCall(num: String?) {
        if (num != null) {
            val intent = Intent(Intent.ACTION_CALL).apply {
                data = Uri.parse("tel:$num")
            }
            startActivity(intent)
        }
    }

    private fun initMenu() {
        titleMenu("我的客服", false, object : OnMenuClickListener {
            override fun onRightMenuClick() {

            }

            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initView() {
        // Starts in the empty state until the observer below swaps in content or error.
        multipleStatusView.showEmpty()
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter and the observer share the view model's mList, so the list survives
        // configuration changes along with the view model.
        adapter = ServicePhoneAdapter(this, servicePhoneViewModel.mList)
        recyclerView.adapter = adapter

        adapter.setOnItemClickListener(object : OnItemClickListener {
            // Only UrgentEntity items carry a number; clicks on any other item type are ignored.
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is UrgentEntity) {
                    checkPhonePersimmions(entity.num)
                }
            }
        })

        val token = servicePhoneViewModel.getToken()
        // Sends the stored token as a bearer Authorization header with no body parameters.
        val headmap = mapOf<String, String>("Authorization" to "bearer ${token}")
        val params = mapOf<String, String>()
        loadingView.show()
        servicePhoneViewModel.servicePhone(
            RequestEntity(
                headmap,
                params
            )
        )

        // Observing with the activity as lifecycle owner stops updates once it is destroyed; the
        // loading view is dismissed on both success and failure.
        servicePhoneViewModel.servicePhoneLiveDate.observe(this,
            Observer<Result<ResponseEntity<UrgentRes>>> { result ->
                LogUtil.d(TAG, result.toString())
                result.getOrNull()?.let {
                    val phone = it.data.phone
                    val customer = it.data.customer

                    // Clears the list before refilling it so a repeated delivery does not
                    // duplicate entries; customer entries are listed ahead of phone entries.
                    servicePhoneViewModel.mList.clear()
                    servicePhoneViewModel.mList.addAll(customer)
                    servicePhoneViewModel.mList.addAll(phone)

                    adapter.setData(servicePhoneViewModel.mList)

                    multipleStatusView.showContent()
                } ?: {
                    result.exceptionOrNull()?.message?.let { msg ->
                        showToast(msg)
                    }
                    multipleStatusView.showError()
                }()

                loadingView.dismiss()

            })

    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect)
        init()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {
            // Uses the number saved by requestPersimmions, since the callback does not carry the
            // tapped entry.
            phonwNum?.let {
                doCall(it)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == PHONE_PERMISSION_REQUEST_CODE) {

            showToast("未获取允许拨打电话权限")
        }
    }

    private fun requestPersimmions(num: String?) {
        val perms = PermisDatas.getCallPhonePermis()
        // Must be stored before the request, because the grant callback reads phonwNum once the
        // system prompt closes.
        phonwNum = num
        EasyPermissions.requestPermissions(
            this,
            resources.getString(R.string.app_name) + "应用需要申请打电话权限，用于应用内快捷拨号",
            PHONE_PERMISSION_REQUEST_CODE,
            *perms
        )
    }

    private fun showPersimmionsView(num: String?) {
        val content =
            resources.getString(R.string.app_name) + "应用需要申请拨打电话权限，用于应用内快捷拨号"
        DialogView.showView(
            content,
            supportFragmentManager,
            "PersimmionsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    requestPersimmions(num)
                }

                // Cancelling leaves phonwNum unchanged and never requests the permission, so no
                // call is made.
                override fun onCancel() {

                }
            })
    }
}
