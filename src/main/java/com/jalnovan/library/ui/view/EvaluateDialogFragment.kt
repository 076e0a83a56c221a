/*
 * Lets the user rate a finished waybill with two five-star bars, one for the platform and one for
 * the shipper. On submit, both whole-star values go to the listener. Cancel and submit only call
 * the listener and never close the dialog here.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import com.jalnovan.library.base.CBaseDialogFragment

/** Rates a finished waybill: stars for the platform and for the shipper (1..5). */
class EvaluateDialogFragment : CBaseDialogFragment() {
    /**
     * While no listener is set, both buttons do nothing.
     */
    private var listener: OnReasonDialogListener? = null

    interface OnReasonDialogListener {
        fun onCloseListener()
        fun onComplateListener(adminpingjia: Int, huozhupingjia: Int)
    }

    fun setOnReasonDialogListener(listener: OnReasonDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = inflater.context
        val layout = column(ctx)
        layout.text("评价", 17f)
        layout.text("平台评价")
        // The bars start at the full 5 stars and move in whole-star steps, so rating.toInt() loses
        // nothing; for example, 4 stars reports 4.
        val admin = RatingBar(ctx).apply { numStars = 5; stepSize = 1f; rating = 5f }
        layout.addView(admin)
        layout.text("货主评价")
        val shipper = RatingBar(ctx).apply { numStars = 5; stepSize = 1f; rating = 5f }
        layout.addView(shipper)
        // Neither lambda dismisses the dialog, so closing it is left to whoever handles the
        // callbacks.
        layout.buttons("取消" to { _: View -> listener?.onCloseListener() },
            "提交" to { _: View -> listener?.onComplateListener(admin.rating.toInt(), shipper.rating.toInt()) })
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(): EvaluateDialogFragment = EvaluateDialogFragment()
    }
}
