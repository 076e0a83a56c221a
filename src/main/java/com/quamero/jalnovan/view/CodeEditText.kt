/*
 * A digit entry box capped at maxCount characters (4 unless changed) that calls the listener each
 * time an edit leaves the text exactly that long. The watcher reads maxCount on every change, so a
 * new cap applies from the next edit.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框：只收数字，输满位数（默认4位）时回调OnTextFinishListener
 */
class CodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun interface OnTextFinishListener {
        fun onTextFinish(text: CharSequence, number: Int)
    }

    var maxCount = 4
        set(value) {
            field = value
            // This replaces all earlier filters. Text already longer than a lowered cap is not
            // cut, so no callback fires until an edit brings the text down to the cap.
            filters = arrayOf(InputFilter.LengthFilter(value))
        }

    private var onTextFinishListener: OnTextFinishListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(maxCount))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // With a cap of 4, typing the fourth digit reports ("1234", 4); deleting a digit
                // and retyping reports again.
                if (s != null && s.length == maxCount) {
                    onTextFinishListener?.onTextFinish(s.toString(), s.length)
                }
            }
        })
    }

    fun setOnTextFinishListener(listener: OnTextFinishListener?) {
        onTextFinishListener = listener
    }
}
