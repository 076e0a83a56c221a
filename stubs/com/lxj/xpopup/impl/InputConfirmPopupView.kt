// Stand-in for XPopup (com.lxj.xpopup.impl.InputConfirmPopupView): title, content, an input
// prefilled with inputContent, cancel and confirm. Confirm closes it and passes the input text to
// the OnInputConfirmListener; cancel closes it and calls the OnCancelListener. A caller layout
// (bindLayoutId) is used when it holds views named tv_title, tv_content, et_input, tv_cancel and
// tv_confirm; otherwise the views are built in code. Written from the project's callers only.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener

/**
 * Both buttons here always close the popup, with no way to keep it open, unlike XPopup, where
 * confirm closes it only while autoDismiss is on.
 */
class InputConfirmPopupView @JvmOverloads constructor(context: Context, private val bindLayoutId: Int = 0) :
    CenterPopupView(context) {

    var title: CharSequence? = null
    var content: CharSequence? = null
    var inputContent: CharSequence? = null
    var hint: CharSequence? = null
    var inputConfirmListener: OnInputConfirmListener? = null
    var cancelListener: OnCancelListener? = null

    override fun getImplLayoutId(): Int = bindLayoutId

    override fun onCreate() {
        super.onCreate()
        var input: EditText? = if (bindLayoutId != 0) PopupViews.byName(implContainer, "et_input") else null
        var titleView: TextView? = null
        var contentView: TextView? = null
        var cancel: View? = null
        var confirm: View? = null
        if (input != null) {
            titleView = PopupViews.byName(implContainer, "tv_title")
            contentView = PopupViews.byName(implContainer, "tv_content")
            cancel = PopupViews.byName(implContainer, "tv_cancel")
            confirm = PopupViews.byName(implContainer, "tv_confirm")
        } else {
            implContainer.removeAllViews()
            val pad = PopupViews.dp(context, 16f)
            val box = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, pad, pad, pad / 2)
                background = roundBg(Color.WHITE, 15f)
            }
            titleView = PopupViews.text(context, null, 17f, Color.parseColor("#222222"), true)
                .apply { gravity = Gravity.CENTER }.also { box.addView(it) }
            contentView = PopupViews.text(context, null, 14f, Color.parseColor("#666666"))
                .apply { setPadding(0, pad / 2, 0, pad / 2) }.also { box.addView(it) }
            input = EditText(context).apply { id = View.generateViewId(); isSingleLine = true }.also { box.addView(it) }
            val buttons = LinearLayout(context).apply { gravity = Gravity.END }
            cancel = PopupViews.text(context, "取消", 15f, Color.parseColor("#666666"))
                .apply { setPadding(pad, pad, pad, pad / 2) }.also { buttons.addView(it) }
            confirm = PopupViews.text(context, "确定", 15f, Color.parseColor("#1E88E5"))
                .apply { setPadding(pad, pad, pad / 2, pad / 2) }.also { buttons.addView(it) }
            box.addView(buttons)
            val width = (resources.displayMetrics.widthPixels * 0.8f).toInt()
            implContainer.addView(box, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        titleView?.apply { text = title; visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE }
        contentView?.apply { text = content; visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE }
        val edit: EditText = input ?: return
        edit.setText(inputContent)
        if (!hint.isNullOrEmpty()) edit.hint = hint
        edit.setSelection(edit.text.length)
        cancel?.setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }
        confirm?.setOnClickListener {
            dismiss()
            inputConfirmListener?.onConfirm(edit.text.toString())
        }
    }
}
