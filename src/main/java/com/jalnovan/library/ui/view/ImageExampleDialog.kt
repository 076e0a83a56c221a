/*
 * Shows how to photograph a document, picking the document's name from an integer type argument.
 * Its one button calls the listener and does not close the dialog itself.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/**
 * Explains how the photo of the given type (0 = 卸货单, 1 = 回单, else 证件) should be taken.
 */
class ImageExampleDialog : CBaseDialogFragment() {
    private var listener: OnButtonClickListener? = null

    fun interface OnButtonClickListener {
        fun onClick()
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without arguments the type counts as 0, giving 卸货单. Any value other than 0 or 1, such as
        // 2 or -1, falls through to 证件.
        val name = when (arguments?.getInt("type") ?: 0) {
            0 -> "卸货单"
            1 -> "回单"
            else -> "证件"
        }
        val layout = column(inflater.context)
        layout.text("拍照示例", 17f)
        layout.text("请将${name}平放，完整、清晰地拍摄，避免反光和遮挡。")
        // The dialog stays open unless the listener closes it.
        layout.buttons("知道了" to { _: View -> listener?.onClick() })
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(type: Int): ImageExampleDialog {
            val f = ImageExampleDialog()
            // The key "type" must match the getInt read above.
            f.arguments = Bundle().apply { putInt("type", type) }
            return f
        }
    }
}
