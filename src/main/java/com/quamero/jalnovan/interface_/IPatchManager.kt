/*
 * Contract to apply a patch found at a path, or clean it, each given a Context.
 */
package com.quamero.jalnovan.interface_

import android.content.Context

interface IPatchManager {
    fun patch(context: Context, path: String);
    fun cleanPatch(context: Context);
}
