// Stand-in for Anko commons (org.jetbrains.anko alert / AlertBuilder / yesButton / noButton):
// builds a platform AlertDialog with the given title, message and buttons. Written from the
// project's callers only.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var message: CharSequence
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    // also members: some callers use them inside alert { } without importing the top-level ones
    fun yesButton(handler: (dialog: DialogInterface) -> Unit) = positiveButton(android.R.string.yes, handler)
    fun noButton(handler: (dialog: DialogInterface) -> Unit) = negativeButton(android.R.string.no, handler)

    fun build(): D
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Reading title or message here gives the last value set. In Anko these properties have no
     * usable getter, and reading them is a compile error.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }

    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> {
    return AndroidAlertBuilder(this).apply {
        if (title != null) this.title = title
        this.message = message
        if (init != null) init()
    }
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun AlertBuilder<*>.yesButton(handler: (dialog: DialogInterface) -> Unit) = yesButton(handler)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun AlertBuilder<*>.noButton(handler: (dialog: DialogInterface) -> Unit) = noButton(handler)
