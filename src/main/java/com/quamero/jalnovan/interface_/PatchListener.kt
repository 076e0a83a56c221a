/*
 * Success and failure callbacks for four stages: query, download, load and patch. All are
 * required, and the failures carry a nullable Throwable or String.
 */
package com.quamero.jalnovan.interface_

interface PatchListener {
    fun onQuerySuccess()

    fun onQueryFailure(e: Throwable?)

    fun onDownloadSuccess(path: String?)

    fun onDownloadFailure(e: Throwable?)

    fun onLoadSuccess()

    fun onLoadFailure(error: String?)

    fun onPatchSuccess()

    fun onPatchFailure(error: String?)
}
