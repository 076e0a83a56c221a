// Stand-in for Anko commons (org.jetbrains.anko startActivity): starts activity T with the given
// pairs as Intent extras. Written from the project's callers only.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
