// Stand-in for XPopup (com.lxj.xpopup.impl): helpers that build the built-in popups' small
// views in code (no layout resources), and find views of a caller-given layout by id name.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

internal object PopupViews {

    fun dp(context: Context, v: Float): Int = (v * context.resources.displayMetrics.density + 0.5f).toInt()

    fun text(context: Context, value: CharSequence?, sp: Float, color: Int, bold: Boolean = false): TextView =
        TextView(context).apply {
            id = View.generateViewId()
            text = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
            setTextColor(color)
            if (bold) paint.isFakeBoldText = true
        }

    /**
     * A vertical list: optional title, then one row per item (with its icon if given); the row
     * at checkedPosition is highlighted. A tap calls onPick(position, text).
     */
    fun list(
        context: Context, title: CharSequence?, data: Array<out String>?, iconIds: IntArray?,
        checkedPosition: Int, onPick: (Int, String) -> Unit
    ): LinearLayout {
        val pad = dp(context, 16f)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (!title.isNullOrEmpty()) {
            root.addView(text(context, title, 16f, Color.parseColor("#222222"), true).apply {
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad / 2)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        data?.forEachIndexed { i, item ->
            val checked = i == checkedPosition
            val row = text(context, item, 15f, if (checked) Color.parseColor("#1E88E5") else Color.parseColor("#333333"))
            row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4)
            row.gravity = Gravity.CENTER_VERTICAL
            val icon = iconIds?.getOrNull(i) ?: 0
            if (icon != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                row.compoundDrawablePadding = pad / 2
            }
            row.isClickable = true
            row.setOnClickListener { onPick(i, item) }
            rows.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        root.addView(ScrollView(context).apply { addView(rows) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    /** The view with the given id name in the app's resources inside root, if any. */
    fun <T : View> byName(root: View, name: String): T? {
        val id = root.resources.getIdentifier(name, "id", root.context.packageName)
        return if (id == 0) null else root.findViewById(id)
    }
}
