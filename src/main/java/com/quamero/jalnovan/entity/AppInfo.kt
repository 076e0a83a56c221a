/*
 * Mutable holder of app, device and patch details; each string stays null and each numeric field 0
 * until it is set.
 */
package com.quamero.jalnovan.entity

/** 热修复补丁查询与结果上报的应用信息 */
class AppInfo {
    var appUid: String? = null
    var versionName: String? = null
    var platform: String? = null
    var osVersion: String? = null
    var model: String? = null
    var deviceId: String? = null
    var patchUid: String? = null
    var patchVersion: Int = 0
    var patchResult: Int = 0
    var loadReporterResult: Int = 0
    var errorCode: String? = null
    var errorMsg: String? = null
}
