/*
 * Shows a rating dialog with six star bars and hands the scores to an OnEvaluateListener as an
 * EvaluateEntity. showView creates the instance, sets the listener and shows it. No arguments are
 * stored, so the dialog carries no input data. The close icon dismisses and reports onClose, while
 * the submit button dismisses and collects the ratings.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cb.ratingbar.CBRatingBar
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnEvaluateListener
import com.quamero.jalnovan.logic.model.EvaluateEntity

/**
 *评价dialog
 **/
class EvaluateDialog : BaseDialogFragment() {

    /**
     * 评价回调
     */
    private var listener: OnEvaluateListener? = null

    /**
     * The listener lives only in this field. After the system recreates the fragment it is absent,
     * and both buttons then only dismiss.
     */
    private fun setOnAcceptAgreListener(listener: OnEvaluateListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * 显示评价弹框
         */
        @JvmStatic
        fun showView(
            manager: FragmentManager, tag: String,
            listener: OnEvaluateListener
        ) {
            val dialog = EvaluateDialog()
            dialog.setOnAcceptAgreListener(listener)
            dialog.show(manager, tag)
        }
    }

    override fun initViews(view: View) {
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                listener?.onClose()
            }
        })
        requireView().findViewById<TextView>(R.id.roundbutton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                    // Ratings are collected only when a listener exists, because otherwise the
                    // entity would have no receiver.
                    listener?.let {
                        doComplate()
                    }
                }
            })
    }

    private fun doComplate() {
        // starProgress is truncated by toInt, so a half star such as 3.5 becomes 3.
        val adminpingjia = requireView().findViewById<CBRatingBar>(R.id.rating_bar1).starProgress.toInt()
        val huozhupingjia = requireView().findViewById<CBRatingBar>(R.id.rating_bar2).starProgress.toInt()
        val zhuanghuojishi = requireView().findViewById<CBRatingBar>(R.id.rating_bar3).starProgress.toInt()
        val huozhutaidu = requireView().findViewById<CBRatingBar>(R.id.rating_bar4).starProgress.toInt()
        val jiesuan = requireView().findViewById<CBRatingBar>(R.id.rating_bar5).starProgress.toInt()
        val shouhuojishi = requireView().findViewById<CBRatingBar>(R.id.rating_bar6).starProgress.toInt()
        // The six scores are passed by position in the order rating_bar1 through rating_bar6.
        // Reordering these arguments would swap fields in EvaluateEntity.
        val entity = EvaluateEntity(adminpingjia, huozhupingjia, zhuanghuojishi,
            huozhutaidu, jiesuan, shouhuojishi)
        listener?.onComplate(entity)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_evaluate
    }
}
