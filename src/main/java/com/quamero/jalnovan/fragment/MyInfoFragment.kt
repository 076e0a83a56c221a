/*
 * Shows the driver's profile screen: their name, verification status, avatar, wallet balance and
 * waybill counts, plus two grids of menu shortcuts. initView wires the pull-to-refresh header, the
 * menus, the LiveData observers, the image picker and an RxBus subscription. initData sends an
 * authorised request through MyInfoViewModel, and the myInfoLiveData observer fills the views from
 * the response. Tapping the avatar opens a menu that either picks a photo, which is shown and
 * uploaded, or checks verification status. A verified status also prompts for notification
 * permission and starts ConnectService.
 */
package com.quamero.jalnovan.fragment

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.AboutActivity
import com.quamero.jalnovan.activity.CertificationDriverActivity
import com.quamero.jalnovan.activity.CheckAuthActivity
import com.quamero.jalnovan.activity.ConnectActivity
import com.quamero.jalnovan.activity.DeductActivity
import com.quamero.jalnovan.activity.HelperListActivity
import com.quamero.jalnovan.activity.MyCarListActivity
import com.quamero.jalnovan.activity.MyMsgActivity
import com.quamero.jalnovan.activity.NotifyListActivity
import com.quamero.jalnovan.activity.PriceReportActivity
import com.quamero.jalnovan.activity.SettingActivity
import com.quamero.jalnovan.activity.SuggestionListActivity
import com.quamero.jalnovan.activity.WalletActivity
import com.quamero.jalnovan.activity.WithdrawnActivity
import com.quamero.jalnovan.adapter.DriverHomeAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnDriverGridListener
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.WaybillCount
import com.quamero.jalnovan.service.ConnectService
import com.quamero.jalnovan.ui.myinfo.MyInfoViewModel
import com.quamero.jalnovan.utils.FcfrtAppBhUtils
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PermisDatas
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.SafetyEduUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.UserClickDialog
import com.lxj.xpopup.impl.LoadingPopupView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.scwang.smartrefresh.header.MaterialHeader
import com.tongan.learn.StudyActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_myinfo.*
import pub.devrel.easypermissions.EasyPermissions

class MyInfoFragment : BaseFragment() {

    /**
     * Log tag taken from the class's simple name, so it follows the class if it is renamed.
     */
    private val TAG = MyInfoFragment::class.java.simpleName
    /**
     * Holds the RxBus subscription. clear() disposes what it holds but keeps the container usable,
     * so a recreated view can add a new subscription through initEventBus.
     */
    private val mCompositeDisposable = CompositeDisposable();

    /**
     * Request code passed to startActivityForResult for both camera and gallery picks, and matched
     * again in onActivityResult.
     */
    private val REQUEST_CODE_SELECT = 100
    private val REQUEST_CODE_PREVIEW = 101

    /**
     * Created on first use from requireActivity(), so the fragment must be attached the first time
     * show() or dismiss() is called. Every request path shows it, and each LiveData observer
     * dismisses it.
     */
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(requireActivity()) };

    /**
     * Scoped to this fragment, so the token, status and cached user fields survive configuration
     * changes together with the fragment.
     */
    private val myInfoViewModel: MyInfoViewModel by lazy { ViewModelProviders.of(this).get(MyInfoViewModel::class.java) };

    override fun getLayoutId(): Int {
        return R.layout.fragment_myinfo
    }

    companion object {
        @JvmStatic
        fun newInstance(): MyInfoFragment {
            return MyInfoFragment()
        }
    }

    override fun initData() {
        // Without a token no request is made. The refresh spinner is stopped here because the
        // myInfoLiveData observer, which normally finishes it, will not fire. The safe call covers
        // the case where the view does not exist yet.
        val token = myInfoViewModel.token;
        if (token.isNullOrEmpty()){
            showToast("用户信息为空，请重新登陆！");
            refreshLayout?.finishRefresh()
            return;
        }
        // Every request in this class builds the same header, "bearer " followed by the token, and
        // none of them sends body fields except the avatar upload.
        val header = mapOf("Authorization" to ("bearer ${myInfoViewModel.token}"))
        val body = mapOf<String, String>()
        // The spinner stays up until the myInfoLiveData observer dismisses it after success or
        // failure.
        loadingView.show();
        myInfoViewModel.getMyInfo(RequestEntity(header, body))
    }

    private var materialHeader: MaterialHeader? = null

    override fun initView(view: View) {
        //自定义下拉刷新的样式
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        //修改下拉刷新进度圈的背景颜色
        materialHeader!!.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        //修改下拉刷新进度圈的箭头颜色
        materialHeader!!.setColorSchemeResources(R.color.login_register_text_clolor)
        // 显示贝塞尔波浪
        materialHeader!!.setShowBezierWave(true)

        // initMenu must run before any response arrives, because it seeds the ViewModel's mobile
        // and status from the cached userInfo. The myInfoLiveData observer later overwrites those
        // values through initUserInfo.
        initMenu()
        initEvent()
        initImagePicker()
        initEventBus()
    }

    /**
     * Prompts for notification permission only while Repository.openNotify is false. Declining the
     * prompt sets that flag, so the driver is not asked again while the flag stays set.
     */
    private fun checkNotifyPremss() {
        try {
            if (!Repository.openNotify) {
                val activity = requireActivity();
                when (FcfrtAppBhUtils.checkNotifySetting(activity)) {
                    true -> {}
                    else -> {
                        showNotifySettingView()
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun initEvent() {
        // Tapping the avatar opens the photo/status menu from showMenu.
        img_user.setOnClickListener {
            showMenu()
        }

        // Pull-to-refresh simply repeats initData. The myInfoLiveData observer ends the refresh
        // animation.
        refreshLayout.setOnRefreshListener {
            refreshData()
        }

        tv_rz_tips.setOnClickListener {
            CertificationDriverActivity.startAction(requireActivity())
        }

        tv_tx.setOnClickListener {
            WithdrawnActivity.startAction(requireActivity())
        }

        // Handles the user-info response. It only counts as success when code is 0 and data is
        // present, and then the study screen opens for that user. Otherwise only the exception's
        // message is shown, so a response with a non-zero code and no exception fails silently.
        myInfoViewModel.userLiveData.observe(viewLifecycleOwner, {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull();
            when {
                result != null && result.code == 0 && result.data != null -> {
                    val user = result.data;
                    doStartSafetyEdu(user);
                }
                else -> {
                    val error = it.exceptionOrNull()
                    val msg = error?.message
                    if (null != msg) {
                        showToast(msg);
                    }
                }
            }
            loadingView.dismiss()
        })

        // Any non-null response counts as success here, with no code check. The user, balance and
        // waybill counts are each applied independently, so a missing user still lets the balance
        // and counts update.
        myInfoViewModel.myInfoLiveData.observe(viewLifecycleOwner, {
            LogUtil.d(TAG, it.toString())
            val response = it.getOrNull()
            when {
                response != null -> {
                    val user = response.user
                    when {
                        user != null -> {
                            initUserInfo(user)
                            // Cached after the views are updated, so a later initMenu on a new
                            // view reads this fresher user.
                            myInfoViewModel.userInfo = user;
                        }
                    }

                    val wMoney = response.money;
                    tv_money.text = wMoney.toString();

                    val orderCount = response.waybillCount
                    when {
                        orderCount != null -> {
                            setOrderCount(orderCount)
                        }
                    }
                }
                else -> {
                    val error = it.exceptionOrNull()
                    val msg = error?.message
                    if (null != msg) {
                        showToast(msg);
                    }
                }
            }
            // The spinner is dismissed and the refresh finished whether the request succeeded or
            // failed.
            loadingView.dismiss()
            refreshLayout.finishRefresh()
        })

        // Only the toast depends on the result. The avatar was already replaced locally in setImg
        // before the upload, so on failure the new picture stays on screen.
        myInfoViewModel.uploadUserImgLiveData.observe(viewLifecycleOwner, {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull();
            when {
                result != null && result.code == 0 -> {
                    showToast("上传成功");
                }
                else -> {
                    val error = it.exceptionOrNull()
                    val msg = error?.message
                    if (null != msg) {
                        showToast(msg);
                    }
                }
            }
            loadingView.dismiss()
        })

    }

    private fun initEventBus(){
        // Events are delivered on the main thread because the handler touches views through
        // refreshData. EventEntity types 4 and 11 both trigger a full reload, and all other types
        // and non-EventEntity objects are ignored.
        val disposable = RxBus.instance.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it) {
                is EventEntity -> {
                    when (it.type) {
                        4 -> {
                            refreshData();
                        }
                        11 -> {
                            refreshData();
                        }
                    }
                }
            }
        };
        // Kept so onDestroyView can clear the subscription and stop reloads after the view is
        // gone.
        mCompositeDisposable.add(disposable);
    }

    private fun initUserInfo(user: UDriver) {
        // The mobile number and status are copied into the ViewModel so checkStatus can decide
        // later without the UDriver object.
        myInfoViewModel.userMobile = user.mobile
        myInfoViewModel.userStatus = user.status
        // Falls back to the mobile number when the driver name is null or empty.
        val nickname = when {
            user.drivername.isNullOrEmpty() -> {
                user.mobile
            }
            else -> {
                user.drivername;
            }
        }
        tv_user_name.text = nickname

        // A null status is treated as 0. For example, null goes to 0, which gives the unverified
        // label, a grey background, a visible verification tip and avatar progress 0.
        val status = when {
            user.status != null -> user.status!!
            else -> 0
        };
        // Status drives the label, background, tip visibility and avatar progress ring: -1/0 give
        // 0, 1 gives 100, 2 gives 0 and 3 gives 75. Any other value leaves the views as they were.
        when (status) {
            -1, 0 -> {
                tv_status.text = "未认证"
                tv_status.setBackgroundResource(R.drawable.tv_user_statu_gray_bg)
                tv_rz_tips.visibility = View.VISIBLE
                img_user.setProgress(0)
            }
            1 -> {
                tv_status.text = "已认证"
                tv_status.setBackgroundResource(R.drawable.tv_user_statu_yellow_bg)
                tv_rz_tips.visibility = View.GONE
                img_user.setProgress(100)
                // Only a verified driver, status 1, triggers the notification prompt and starts
                // ConnectService. Both happen again on every reload.
                checkNotifyPremss()
                startConnectService();
            }
            2 -> {
                tv_status.text = "未通过"
                tv_status.setBackgroundResource(R.drawable.tv_user_statu_gray_bg)
                tv_rz_tips.visibility = View.VISIBLE
                img_user.setProgress(0)
            }
            3 -> {
                tv_status.text = "未审核"
                tv_status.setBackgroundResource(R.drawable.tv_user_statu_gray_bg)
                tv_rz_tips.visibility = View.GONE
                img_user.setProgress(75)
            }
            else -> {
            }
        }

        val userimg = user.userimg;
        when {
            userimg != null -> {
                // Caching is turned off so a newly uploaded avatar at the same URL is not shown
                // from a stale cache. If loading fails, the default head image is shown.
                Glide.with(requireActivity()).load(PhotoUtils.getPicPreviewUrl(userimg)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_user_default_head).into(img_user);
            }
        }

        checkDriverLoginKeFu(user.mobile);
    }


    private fun checkDriverLoginKeFu(driverPhone: String?) {
    }

    private fun intentToStudy() {
        val header = mapOf("Authorization" to ("bearer ${myInfoViewModel.token}"))
        val body = mapOf<String, String>()
        loadingView.show();
        myInfoViewModel.getUserInfo(RequestEntity(header, body))
    }

    private fun setImg(path: String) {
        // The chosen local file is shown right away, before the upload finishes.
        Glide.with(requireActivity()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.ic_hykc_launcher).into(img_user);

        val header = mapOf("Authorization" to ("bearer ${myInfoViewModel.token}"))
        // The only request in this class with a body; it sends the local file path under the key
        // "path".
        val body = mapOf("path" to path);
        loadingView.show();
        myInfoViewModel.userImg(RequestEntity(header, body))
    }

    private fun setOrderCount(orderCount: WaybillCount) {
        // Each count is converted with toString, so the text views show the raw numbers.
        tv_today_count.text = orderCount.todayCount.toString();
        tv_circle_wwc.text = orderCount.unfinishCount.toString();
        tv_circle_ywc.text = orderCount.finishCount.toString();
    }

    private fun doStartSafetyEdu(user: UDriver) {
        // The signed URL and a status bar colour are passed to StudyActivity through intent
        // extras.
        val sUrl = SafetyEduUtils.getSignUrl(user)
        Log.e("url", "url =$sUrl");

        val intent = Intent(requireActivity(), StudyActivity::class.java)
        intent.putExtra("tongan_lms_url", sUrl)
        intent.putExtra("tongan_lms_status", "#FF2F2F2F")
        startActivity(intent)
    }

    /**
     * A named alias for initData, used by pull-to-refresh and the event bus.
     */
    private fun refreshData() {
        initData();
    }

    private fun checkStatus() {
        // Uses the status cached in the ViewModel. Verified drivers (1) go to CheckAuthActivity,
        // unverified (-1/0) and rejected (2) drivers get a confirm dialog, pending drivers (3) get
        // a notice, and null or other values do nothing.
        when (myInfoViewModel.userStatus) {
            -1 -> {
                confirmRZTips("用户未认证，请认证！","去认证");
            }
            0 -> {
                confirmRZTips("用户未认证，请认证！","去认证");
            }
            1 -> {
                CheckAuthActivity.startAction(requireActivity());
            }
            2 -> {
                confirmRZTips("用户实名认证未通过，是否重新提交实名认证信息！","确定");
            }
            3 -> {
                showStatusView("实名认证信息正在审核中...")
            }
            else -> {
            }
        }
    }

    private fun confirmRZTips(msg : String,        confirmText : String) {
        // Only the confirm button acts, opening CertificationDriverActivity. Cancel just closes
        // the dialog.
        DialogView.showView("提示", msg, "取消", confirmText, childFragmentManager, "MyRZTips",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    CertificationDriverActivity.startAction(requireActivity());
                }
                override fun onCancel() {
                }
            })
    }

    private fun showMenu() {
        UserClickDialog.showView(childFragmentManager, "UserClickView", object : OnPhotoSelectListener {
            override fun onSelect(type: Int) {
                // Menu types: 0 opens the camera, 1 opens the gallery, and 2 runs the status
                // check. Both photo types pass through the permission check first.
                when (type) {
                    0 -> { //拍照
                        checkCameraPermis(0)
                    }
                    1 -> { //选择
                        checkCameraPermis(1)
                    }
                    2 -> {
                        checkStatus();
                    }
                }
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
    }

    private fun checkCameraPermis(type: Int) {
        // Type 0 needs the camera permission set and every other type needs the storage set. The
        // same split picks the wording in the explanation dialog.
        val permis = when (type) {
            0 -> PermisDatas.cameraPermis
            else -> PermisDatas.externalPermis
        }
        val typeStr = when (type) {
            0 -> "相机和存储权限"
            else -> "存储权限"
        }
        // When permissions are missing, an explanation dialog is shown first. Accepting it calls
        // doClick directly, and no permission request is made in the shown code.
        if (!EasyPermissions.hasPermissions(requireActivity(), *permis)) {
            showPersimmionsView(resources.getString(R.string.app_name) + "应用需要申请" + typeStr + "，选取照片作为用户头像资源上传", type)
        } else {
            doClick(type)
        }
    }

    private fun showPersimmionsView(msg: String, b: Int) {
        DialogView.showView(msg, childFragmentManager, "PersimmionsView", object : OnAcceptAgreListener {
            override fun onSelect() {
                doClick(b)
            }

            override fun onCancel() {
            }
        })
    }

    private fun doClick(type: Int) {
        // Both branches open ImageGridActivity under the same request code. Type 0 adds the extra
        // that opens the camera directly. Any other type launches nothing.
        when (type) {
            0 -> {
                val takeIntent = Intent(requireActivity(), ImageGridActivity::class.java)
                takeIntent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                startActivityForResult(takeIntent, REQUEST_CODE_SELECT)
            }
            1 -> {
                val intent = Intent(requireActivity(), ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are dispatched on resultCode first and requestCode second. Picker results
        // require non-null data and a matching request code.
        when (resultCode) {
            ImagePicker.RESULT_CODE_ITEMS -> if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>
                // With the picker limited to one selection, only the first item's path is used. An
                // empty list leaves the avatar unchanged.
                if (images.size > 0) {
                    val path = images[0].path;
                    setImg(path);
                }
            }

            // Same handling as a selection, but for the picker's back result carrying its image
            // items under REQUEST_CODE_PREVIEW.
            ImagePicker.RESULT_CODE_BACK -> if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as java.util.ArrayList<ImageItem>
                if (images.size > 0) {
                    val path = images[0].path;
                    setImg(path);
                }
            }
            else -> if (requestCode == 2) {
                when (FcfrtAppBhUtils.checkNotifySetting(requireActivity())) {
                    true -> {
                        showToast("通知权限已设置");
                        startConnectService();
                    }
                    else -> {
                        showToast("通知权限未设置");
                    }
                }
            }
        }

    }

    private fun initMenu() {
        // Reads the ViewModel's cached userInfo before any network response, so the fields copied
        // here reflect whatever was stored earlier.
        val user = myInfoViewModel.userInfo;
        myInfoViewModel.userMobile = user.mobile
        myInfoViewModel.userStatus = user.status
        myInfoViewModel.personalType = user.personalType
        // Loads the string array of personal type names for use through the ViewModel.
        myInfoViewModel.personalTypeItems = resources.getStringArray(R.array.personal_type)


        val list1 = ItemEntity.myInfoDatas1;
        val adapter1 = DriverHomeAdapter(list1)
        // Three-column grid. Clicks are mapped by position, so the order of
        // ItemEntity.myInfoDatas1 must match the when branches (0 wallet through 5 deductions).
        // Positions outside 0–5 do nothing.
        recyclerView1.layoutManager = GridLayoutManager(requireActivity(), 3)
        recyclerView1.adapter = adapter1
        adapter1.setOnDriverGridListener(object : OnDriverGridListener {
            override fun onItemClick(pos: Int, item: ItemEntity) {
                when (pos) {
                    0 -> {
                        WalletActivity.startAction(requireActivity())
                    }
                    1 -> {
                        MyCarListActivity.startAction(requireActivity())
                    }
                    2 -> {
                        PriceReportActivity.startAction(requireActivity())
                    }
                    3 -> MyMsgActivity.startAction(requireActivity())
                    4 -> {
                        SettingActivity.startAction(requireActivity())
                    }
                    5 -> {
                        DeductActivity.startAction(requireActivity())
                    }
                }
            }
        })

        val list2 = ItemEntity.myInfoDatas2;
        // The second grid works the same way. Positions 0–4 must follow the order of
        // ItemEntity.myInfoDatas2.
        val adapter2 = DriverHomeAdapter(list2)
        recyclerView2.layoutManager = GridLayoutManager(requireActivity(), 3)
        recyclerView2.adapter = adapter2

        adapter2.setOnDriverGridListener(object : OnDriverGridListener {
            override fun onItemClick(pos: Int, item: ItemEntity) {
                when (pos) {
                    0 -> {
                        SuggestionListActivity.startAction(requireActivity())
                    }
                    1 -> {
                        ConnectActivity.startAction(requireActivity())
                    }
                    2 -> AboutActivity.startAction(requireActivity())
                    3 -> {
                        HelperListActivity.startAction(requireActivity())
                    }
                    4 -> NotifyListActivity.startAction(requireActivity())
                }
            }
        })
    }

    private fun showNotifySettingView() {
            // Confirming opens the system settings through FcfrtAppBhUtils. Cancelling sets
            // Repository.openNotify, which makes checkNotifyPremss skip the prompt from then on.
            DialogView.showView("提示", "货运快车请求设置打开通知权限,否则可能会影响某些功能正常使用", "拒绝", "去设置", childFragmentManager, "NotifySettingView1",
                object : OnAcceptAgreListener {
                        override fun onSelect() {
                            FcfrtAppBhUtils.goToSetting(requireActivity())
                        }

                        override fun onCancel() {
                            Repository.openNotify = true
                        }
                    })
    }

    private fun startConnectService() {
        // The Intent uses the application context. On API 26 and above the service is started as a
        // foreground service, and on older versions as a plain started service.
        val intent = Intent(requireActivity().applicationContext, ConnectService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().startForegroundService(intent)
        } else {
            requireActivity().startService(intent)
        }
    }

    private fun showStatusView(msg : String) {
        // Shows an informational tip. Its positive button only dismisses the view.
        TipsView.showView(msg, childFragmentManager, "StatusViewView", object : OnButtonClickListener {
            override fun onPositiveClick() {

            }
        })
    }

    private fun initImagePicker() {
        // Configures the shared ImagePicker instance used by ImageGridActivity. Since it is a
        // singleton, these settings also apply to other screens that use it.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
        imagePicker.isShowCamera = true // 显示拍照按钮
        imagePicker.isCrop = false // 允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true // 是否按矩形区域保存
        // With a limit of 1, onActivityResult only ever needs the first returned item.
        imagePicker.setSelectLimit(1) // 选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE) // 裁剪框的形状
        imagePicker.setFocusWidth(800) // 裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800) // 裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000) // 保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000) // 保存文件的高度。单位像素
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps RxBus events from calling refreshData against views that no longer
        // exist.
        mCompositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }
}
