/*
 * Shows one party feedback item, whose id arrives as an Intent extra, and lets the user delete it.
 * onCreate sets the layout and calls init, which first wires the click handlers, stores the id in
 * PartyFeedbackViewModel and attaches its LiveData observers, then requests the item. Both the
 * fetch and the delete build a RequestEntity with a bearer Authorization header and an id
 * parameter, show the loading popup and leave the outcome to an observer. That observer either
 * fills the views, or reports success, posts an RxBus event and closes, and it dismisses the popup
 * either way. Deletion starts only after the user confirms in a DialogView.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.ForumDetailsImgAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyFeedbackViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.util.SmartGlideImageLoader
import kotlinx.android.synthetic.main.activity_party_feedback_details.*
import org.jetbrains.anko.startActivity

class PartyFeedbackDetailsActivity : BaseActivity() {

    private val TAG = PartyFeedbackDetailsActivity::class.java.simpleName

    /**
     * Created on first use and shared by both requests: each request shows it and the matching
     * observer dismisses it.
     */
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }
    private val partyFeedbackViewModel : PartyFeedbackViewModel by lazy {
        ViewModelProviders.of(this).get(PartyFeedbackViewModel::class.java)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    /**
     * Order matters, because initEvent sets the id and attaches the observers that the request in
     * initData reports to.
     */
    override fun init() {
        initEvent()
        initData()
    }

    /**
     * Reached only from the confirm callback of showDelTipsView, and the result is handled by the
     * deletePartySuggByIdLiveData observer.
     */
    private fun doDelete(){
        val header: Map<String, String> = mapOf("Authorization" to "bearer ${partyFeedbackViewModel.token}")
        val requestParams: Map<String, String> = mapOf("id" to "${partyFeedbackViewModel.id}")
        val requestEntity =
            RequestEntity(header, requestParams)

        loadingView.show()
        partyFeedbackViewModel.deletePartySuggById(requestEntity)
    }

    private fun initData(){
        // With no token no request is sent and the loading popup is never shown, so nothing is
        // left to dismiss.
        if (partyFeedbackViewModel.token.isNullOrEmpty()){
            showToast("token信息为空")
            return
        }
        val header: Map<String, String> = mapOf("Authorization" to "bearer ${partyFeedbackViewModel.token}")
        val requestParams: Map<String, String> = mapOf("id" to "${partyFeedbackViewModel.id}")
        val requestEntity =
            RequestEntity(header, requestParams)

        loadingView.show()
        partyFeedbackViewModel.getPartySuggById(requestEntity)
    }

    private fun initEvent(){
        layout_back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        right_menu.setOnClickListener {
            showDelTipsView()
        }

        // A missing extra gives 0, which is then sent as the id parameter "0".
        partyFeedbackViewModel.id = intent.getIntExtra("id", 0)
        // The response is used only when the Result succeeded with code 0. A failed Result shows
        // its exception message, if any, and a successful Result with another code shows nothing.
        partyFeedbackViewModel.getPartySuggByIdLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0){
                setData(response.data)
            }else{
                result.exceptionOrNull()?.message?.let {msg ->
                    showToast(msg)
                }
            }
            // Dismissed on every outcome, so a failed load cannot leave the popup covering the
            // screen.
            loadingView.dismiss()
        })

        partyFeedbackViewModel.deletePartySuggByIdLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0){
                showToast("删除成功")
                // Posted before the screen closes with the same reverse slide animation that the
                // back button uses.
                RxBus.getInstance().send(EventEntity(17))
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }else{
                result.exceptionOrNull()?.message?.let {msg ->
                    showToast(msg)
                }
            }
            loadingView.dismiss()
        })
    }

    private fun setData(entity: PartyFeedback){
        // State "2" hides layout_result and state "1" shows it with dealMsg. Any other value
        // leaves those views as the layout declares them.
        when(entity.state){
            "2" ->{
                tv_statu.text = "未处理"
                tv_statu.setTextColor(resources.getColor(R.color.login_bottom_text_clolor))
                layout_result.visibility = View.GONE
            }
            "1" ->{
                tv_statu.text = "已处理"
                tv_statu.setTextColor(resources.getColor(R.color.red_color))
                tv_deal_msg.text = entity.dealMsg
                layout_result.visibility = View.VISIBLE
            }
        }
        // For questionType "2" the status text is written again over the state branch's text,
        // keeping its colour. State "1" with acceptFlag "1" gives the combined label, state "1"
        // with any other flag gives the plain handled label, and any other state gives the
        // unhandled label.
        when(entity.questionType){
            "1" ->{
                tv_type.text = "困难诉求"
            }
            "2" ->{
                tv_type.text = "建言献策"
                if (entity.state == "1"){
                    if (entity.acceptFlag == "1"){
                        tv_statu.text = "已处理|已采纳"
                    }else{
                        tv_statu.text = "已处理"
                    }
                }else{
                    tv_statu.text = "未处理"
                }
            }
        }
        tv_questioncontent.text = entity.questionContent

        // Only a single URL is supported: it becomes a one-element list of its preview URL. When
        // imgUrl is null or empty, the recycler gets no adapter.
        if (!entity.imgUrl.isNullOrEmpty()){
            val imgList: MutableList<String> = mutableListOf()
            imgList.add(PhotoUtils.getPicPreviewUrl(entity.imgUrl))
            val imgAdapter = ForumDetailsImgAdapter(this, imgList)
            imgRecyclerView.layoutManager = LinearLayoutManager(this)
            imgRecyclerView.adapter = imgAdapter

            imgAdapter.setOnImgClickListener(object : ForumDetailsImgAdapter.OnImgClickListener{
                override fun onImgClick(img: ImageView, path: String) {
                    showExampleImg(img, path)
                }
            })
        }
    }

    private fun showDelTipsView(){
        // onCancel does nothing, so only onSelect leads to the delete request.
        DialogView.showView("确定执行删除操作？", supportFragmentManager, "delTips", object :OnAcceptAgreListener{
            override fun onSelect() {
                doDelete()
            }

            override fun onCancel() {

            }
        })
    }

    //查看示例图
    private fun showExampleImg(img: ImageView, path: String){
        // Opens the viewer from the tapped ImageView for one path. The long-press listener is
        // empty, so a long press has no effect.
        XPopup.Builder(this)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asImageViewer(img,path, true, Color.parseColor("#f1f1f1"),
                -1,0, false, Color.BLACK,
                SmartGlideImageLoader(), object : OnImageViewerLongPressListener{
                    override fun onLongPressed(popupView: BasePopupView?, position: Int) {

                    }
                }).show()
    }

    companion object{
        @JvmStatic
        fun startAction(activity:Activity, id:Int){
            activity.startActivity<PartyFeedbackDetailsActivity>("id" to id)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because the synthetic view properties used there
        // look up views in the content view.
        setContentView(R.layout.activity_party_feedback_details)
        init()
    }
}
