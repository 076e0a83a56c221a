/*
 * Builds file locations: an AppPatch folder path beside the external files directory, and a fixed
 * internal image file.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import com.quamero.jalnovan.app.App
import java.io.File

object FileUtil {
    private val DIRNAME = "AppPatch"
    /**
     * Recomputed on every read, since it is a getter with no backing field.
     */
    val appExternalFilesDir: String
        get() = App.instance.getExternalFilesDir(null)?.parent + File.separator + DIRNAME

    fun getSaveFile(context: Context): File {
        return File(context.filesDir, "pic.jpg")
    }
}
