/*
 * Shows the pay code passed to showView as a QR code image in a dialog, with a cancel area that
 * closes it. showView stores the code in the arguments bundle under "payCode", and initViews reads
 * it back from there, so the key must match in both places.
 */
package com.quamero.jalnovan.view

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.utils.QRCodeHelper

class OilQrcDialog : BaseDialogFragment(){
    override fun getLayoutId(): Int {
        return R.layout.layout_oil_qrc
    }


    override fun initViews(view: View) {
        val payCode = requireArguments().getString("payCode")
        //生成二维码图片
        val logoBitmap = null
        // The bitmap is drawn at 165 by 165 in black on white, with no logo passed in.
        val bitmap: Bitmap = QRCodeHelper.createQRCodeBitmap(
            payCode,
            165,
            165,
            "UTF-8", "H", "1",
            Color.BLACK, Color.WHITE,
            logoBitmap, 0.2f
        )
        if (bitmap != null){
            requireView().findViewById<ImageView>(R.id.img_qrc).setImageBitmap(bitmap)
        }
        requireView().findViewById<RelativeLayout>(R.id.layout_cancel).setOnClickListener {
            // Dismissing with state loss allowed avoids an exception if the click arrives after
            // the host has saved its state.
            dismissAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun showView(
            payCode: String,
            manager: FragmentManager, tag: String
        ) {
            val view = OilQrcDialog()
            val bundle = Bundle()
            bundle.putString("payCode", payCode)
            // Passing the code through arguments lets the fragment framework restore it if the
            // dialog is recreated.
            view.arguments = bundle
            view.show(manager, tag)
        }
    }
}
