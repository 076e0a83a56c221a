/*
 * Keeps the app's persistent state in one private SharedPreferences file, reached through this
 * singleton: tokens, the driver and party-user profiles, consent and notification flags, patch
 * metadata and an activity cache. Every getter reads the file again on each access, so values are
 * never held in memory here. Every setter writes with apply(), so the new value can be read at
 * once in the same process while the disk write finishes in the background. Objects are stored as
 * JSON strings made by Gson. App.instance must be set before any member is touched.
 */
package com.quamero.jalnovan.logic.dao

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.model.AppActivityCache
import com.quamero.jalnovan.logic.model.PartyUserVerify

/**
 * 应用内必要数据存储
 */
object AppDataDao {
    /**
     * The values in this file are looked up by these key strings, so renaming a key makes any
     * value already saved under the old name unreachable.
     */
    private const val PREFERENCE_NAME = "hykc_sharedinfo"
    private const val TOKEN = "token"
    private const val REFRESH_TOKEN = "refresh_token"
    private const val USERINFO = "userinfo"
    private const val RUN_BACKGROUND = "run_background"
    private const val ACCEPT_AGRE = "accept_agre"
    private const val APP_BACKGROUND_LOCATION_PERMIS_TIME = "background_location_permis_time"
    private const val SHIPPING_NOTE_INFO = "shippingNoteInfo"
    private const val APP_PUSH_READ_ID = "app_push_read_id"
    private const val SWITCH_NOTIFI_KEY = "switch_notifi_key"
    private const val OPEN_NOTIFY = "open_notify"
    private const val TOKEN_TIME = "token_time"
    private const val UNLOAD_NOTIFI = "unload_notifi"
    private const val PATCH_VERSION = "patch_version"
    private const val PATCH_LOADED_PATH = "patch_loaded_path"
    private const val PATCH_UID = "patch_uid"
    private const val PATCH_HASH = "patch_hash"
    private const val APP_ACTIVITY_INFO = "app_activity_info"
    private const val PARTY_USER_INFO = "party_user_info"
    private const val CAR_AGRE = "car_agre"

    /**
     * Context.MODE_PRIVATE limits the file to this app's own user ID.
     */
    private fun sharedPreferences(): SharedPreferences {
        return App.instance.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }
    /**
     * token
     */
    var token: String
        get() = sharedPreferences().getString(TOKEN, "") ?: ""
        set(token) {
            // Every setter below follows this same edit-put-apply pattern, so each assignment is a
            // separate asynchronous write.
            with(sharedPreferences().edit()) {
                putString(TOKEN, token)
                apply()
            }
        }

    /**
     * 刷新 token
     */
    var refreshToken: String
        get() = sharedPreferences().getString(REFRESH_TOKEN, "") ?: ""
        set(token) {
            with(sharedPreferences().edit()) {
                putString(REFRESH_TOKEN, token)
                apply()
            }
        }

    /**
     * Returns 0 when no time has been stored yet.
     */
    var tokenTime: Long
        get() = sharedPreferences().getLong(TOKEN_TIME, 0)
        set(time) {
            with(sharedPreferences().edit()) {
                putLong(TOKEN_TIME, time)
                apply()
            }
        }

    /**
     * 用户信息
     */
    var userInfo: UDriver
        get() {
            // When nothing is stored, or an empty string is stored, the getter returns a new
            // default UDriver instead of null. Callers can therefore always read fields, but they
            // cannot tell a blank profile from a missing one.
            var udriverInfo: UDriver? = null
            val userDriverInfo = sharedPreferences().getString(USERINFO, "")
            if (!userDriverInfo.isNullOrEmpty())
                udriverInfo = Gson().fromJson(userDriverInfo, UDriver::class.java)
            else udriverInfo = UDriver()
            return udriverInfo!!
        }
        set(userInfo) {
            with(sharedPreferences().edit()) {
                // The whole object is saved as one JSON string. Changes made to a UDriver that a
                // getter returned are only saved when that object is assigned back to userInfo,
                // because each read parses a new copy.
                putString(USERINFO, Gson().toJson(userInfo))
                apply()
            }
        }

    /**
     * 是否后台运行
     */
    var isRunBackGround: Boolean
        get() = sharedPreferences().getBoolean(RUN_BACKGROUND, false)
        set(runBackGround) {
            with(sharedPreferences().edit()) {
                putBoolean(RUN_BACKGROUND, runBackGround)
                apply()
            }
        }

    /**
     * 同意协议
     */
    var acceptAgre: Boolean
        get() = sharedPreferences().getBoolean(ACCEPT_AGRE, false)
        set(agree) {
            with(sharedPreferences().edit()) {
                putBoolean(ACCEPT_AGRE, agree)
                apply()
            }
        }

    /**
     * 后台位置权限被拒时间
     */
    var locationPermisDenied: String
        get() = sharedPreferences().getString(APP_BACKGROUND_LOCATION_PERMIS_TIME, "") ?: ""
        set(time) {
            with(sharedPreferences().edit()) {
                putString(APP_BACKGROUND_LOCATION_PERMIS_TIME, time)
                apply()
            }
        }

    /**
     * The patch fields default to 0 or an empty string, which callers see when no patch has been
     * recorded.
     */
    var patchVersion: Int
        get() = sharedPreferences().getInt(PATCH_VERSION, 0)
        set(version) {
            with(sharedPreferences().edit()) {
                putInt(PATCH_VERSION, version)
                apply()
            }
        }

    var patchLoadPath: String
        get() = sharedPreferences().getString(PATCH_LOADED_PATH, "") ?: ""
        set(path) {
            with(sharedPreferences().edit()) {
                putString(PATCH_LOADED_PATH, path)
                apply()
            }
        }
    var patchUid: String
        get() = sharedPreferences().getString(PATCH_UID, "") ?: ""
        set(uid) {
            with(sharedPreferences().edit()) {
                putString(PATCH_UID, uid)
                apply()
            }
        }

    var patchHash: String
        get() = sharedPreferences().getString(PATCH_HASH, "") ?: ""
        set(hash) {
            with(sharedPreferences().edit()) {
                putString(PATCH_HASH, hash)
                apply()
            }
        }

    /**
     * App 内已读消息id
     */
    var appPushRead: Long
        get() = sharedPreferences().getLong(APP_PUSH_READ_ID, 0L)
        set(id) {
            with(sharedPreferences().edit()) {
                putLong(APP_PUSH_READ_ID, id)
                apply()
            }
        }

    /**
     * 通知开关状态
     */
    var notifiSwitch: Boolean
        get() = sharedPreferences().getBoolean(SWITCH_NOTIFI_KEY, true)
        set(open) {
            with(sharedPreferences().edit()) {
                putBoolean(SWITCH_NOTIFI_KEY, open)
                apply()
            }
        }

    var openNotify: Boolean
        get() = sharedPreferences().getBoolean(OPEN_NOTIFY, false)
        set(open) {
            with(sharedPreferences().edit()) {
                putBoolean(OPEN_NOTIFY, open)
                apply()
            }
        }


    /**
     * This also defaults to true when it has never been set.
     */
    var unloadNotifi: Boolean
        get() = sharedPreferences().getBoolean(UNLOAD_NOTIFI, true)
        set(open) {
            with(sharedPreferences().edit()) {
                putBoolean(UNLOAD_NOTIFI, open)
                apply()
            }
        }
    /**
     * 运单信息
     */
    var shippingNoteInfo: String
        get() = sharedPreferences().getString(SHIPPING_NOTE_INFO, "") ?: ""
        set(list) {
            with(sharedPreferences().edit()) {
                putString(SHIPPING_NOTE_INFO, list)
                apply()
            }
        }

    /**
     * 同意车辆协议
     */
    var carAgre: Boolean
        get() = sharedPreferences().getBoolean(CAR_AGRE, false)
        set(agree) {
            with(sharedPreferences().edit()) {
                putBoolean(CAR_AGRE, agree)
                apply()
            }
        }

    /**
     * PartyUser 用户信息
     */
    fun getPartyUser(): PartyUserVerify? {
        // Unlike userInfo, this returns null when nothing or an empty string is stored, so callers
        // must handle a missing party user.
        var partUser: PartyUserVerify? = null
        val partUserString = sharedPreferences().getString(PARTY_USER_INFO, "")
        if (!partUserString.isNullOrEmpty()) {
            partUser = Gson().fromJson(partUserString, PartyUserVerify::class.java)
        }
        return partUser
    }

    /**
     * Each call replaces any party user saved before.
     */
    fun setPartyUser(userInfo: PartyUserVerify) {
        with(sharedPreferences().edit()) {
            putString(PARTY_USER_INFO, Gson().toJson(userInfo))
            apply()
        }
    }


    /**
     * 获取App Activity 生命周期信息缓存
     */
    fun getAppActivityInfo(): AppActivityCache? {
        // Passing null as the default means a missing key skips parsing through ?.let and returns
        // null.
        return sharedPreferences().getString(APP_ACTIVITY_INFO, null)?.let {
            Gson().fromJson(it, AppActivityCache::class.java)
        }
    }

    /**
     * This overwrites the previous cache as a whole. Fields are not merged.
     */
    fun setAppActivityInfo(act: AppActivityCache) {
        with(sharedPreferences().edit()) {
            putString(
                APP_ACTIVITY_INFO,
                Gson().toJson(act)
            )
            apply()
        }
    }
}
