/*
 * Tracks whether the dialog is up with the shown flag, so that showF and the dismiss calls each
 * act at most once per showing. show and showF set the flag, and dismiss, dismissAllowingStateLoss
 * and onDismiss clear it. onStart paints the window white. column, text and buttons build a padded
 * vertical layout with a right-aligned button row for subclasses to return from onCreateView.
 */
package com.jalnovan.library.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog base of the library: showF shows the dialog allowing state loss; the small builders make
 * the plain vertical content the dialogs use.
 */
open class CBaseDialogFragment : DialogFragment() {
    /**
     * Set before the add transaction runs, so a second showF that comes before the fragment is
     * attached still returns early.
     */
    private var shown = false

    fun showF(manager: FragmentManager, tag: String?) {
        if (isAdded || shown) return
        shown = true
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        shown = true
        super.show(manager, tag)
    }

    /** Closing a dialog that was never shown does nothing. */
    override fun dismiss() {
        // The flag is cleared even when nothing was dismissed, so a later show starts from a clean
        // state.
        if (isAdded || shown) super.dismiss()
        shown = false
    }

    override fun dismissAllowingStateLoss() {
        if (isAdded || shown) super.dismissAllowingStateLoss()
        shown = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        shown = false
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    protected fun column(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        // This is 16 dp in pixels: at density 2.0 it gives 32 px on each side.
        val p = (16 * ctx.resources.displayMetrics.density).toInt()
        setPadding(p, p, p, p)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    protected fun LinearLayout.text(s: CharSequence?, size: Float = 15f): TextView =
        TextView(context).also { it.text = s; it.textSize = size; it.setTextColor(Color.BLACK); addView(it) }

    protected fun LinearLayout.buttons(vararg items: Pair<String, (View) -> Any?>): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.END
        for ((label, action) in items) {
            val b = Button(context)
            b.text = label
            // Only the action's side effects count; its return value is ignored.
            b.setOnClickListener { action(it) }
            row.addView(b)
        }
        addView(row)
        return row
    }
}
