/*
 * An EditText whose input filter strips characters typed or pasted that are surrogate halves or of
 * the "other symbol" category, before they reach the text.
 */
package com.jalnovan.library.ui.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An EditText that drops emoji (surrogate pairs and symbol characters) from typed text. */
class JalnoVanEmojiEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        // Appending to the existing filters keeps any filters set in XML, such as a maxLength.
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val out = StringBuilder()
            var changed = false
            for (i in start until end) {
                val c = source[i]
                if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL.toInt()) changed = true
                else out.append(c)
            }
            // Returning null accepts the source as typed. Otherwise the filtered copy replaces it,
            // so "a😀b" becomes "ab" because both halves of the surrogate pair are dropped.
            if (changed) out else null
        }
    }
}
