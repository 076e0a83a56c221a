// Stand-in for Anko commons (org.jetbrains.anko textColor): the TextView text colour as a
// property. Written from the project's callers only.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
