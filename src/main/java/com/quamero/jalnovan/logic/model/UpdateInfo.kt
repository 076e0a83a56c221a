/*
 * Carries an update check result: update, force and ignore flags, target version, release notes,
 * download link and size.
 */
package com.quamero.jalnovan.logic.model

data class UpdateInfo(
    val update: Boolean,
    val force: Boolean,
    val ignore: Boolean,
    val versionCode: Int,
    val versionName: String,
    val updateContent: String,
    val downloadUrl: String,
    val size: Long
)
