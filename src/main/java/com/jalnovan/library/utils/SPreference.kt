/*
 * Persists one user's id, profile text, token, refresh token and privacy-consent flag in a single
 * private SharedPreferences file. Each value has a getter that reads straight from the file and a
 * setter that writes through one shared editor made in init, committing at once. Callers are
 * expected to go through getInstance so the app shares one object.
 */
package com.jalnovan.library.utils

import android.content.Context
import android.content.SharedPreferences

class SPreference(ctx: Context) {
    private val PREFERENCE_NAME = "jalnovan_sharedinfo"
    private val USER_ID = "jalnovan_user_id"
    private val USERINFO = "jalnovan_user_info"
    private val TOKEN = "jalnovan_token"
    private val REFRESH_Token = "ciryfreight_refresh_token"
    private val PRIVACY_AGRE = "privacy_agre"///隐私协议

    var context: Context? = null
    private var mSharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var sp:SPreference?=null
    companion object{
        @JvmStatic
        @Volatile
        var instance:SPreference?=null
        /**
         * Double-checked locking: the outer null test skips the lock once an instance exists, and
         * the inner test stops two racing threads from each building one. A context passed after
         * the first call is ignored.
         */
        fun getInstance(context: Context): SPreference {
            if (instance == null) {
                synchronized(SPreference::class) {
                    if (instance == null) {
                        instance = SPreference(context)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        context = ctx
        mSharedPreferences = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        // Every setter reuses this editor, so each put must be followed by its own commit.
        editor = mSharedPreferences!!.edit()
    }

    var userId: String?
        get() = mSharedPreferences?.getString(USER_ID, null)
        /**
         * The JvmName avoids a JVM signature clash with the explicit setUserId function below.
         */
        @JvmName("putUserId") set(value) = setUserId(value)

    fun setUserId(userid: String?) {
        editor!!.putString(USER_ID, userid)
        // commit writes synchronously; its success result is not used.
        editor!!.commit()
    }

    var userinfo: String?
        @JvmName("userinfoValue") get() = getUserinfo()
        @JvmName("userinfoValue") set(value) = setUserinfo(value)

    fun getUserinfo(): String? = mSharedPreferences?.getString(USERINFO, null)

    fun setUserinfo(info: String?) {
        editor!!.putString(USERINFO, info)
        editor!!.commit()
    }

    fun setToken(token: String?) {
        editor!!.putString(TOKEN, token)
        editor!!.commit()
    }

    fun getToken() = mSharedPreferences?.getString(TOKEN, null)

    var token: String?
        @JvmName("tokenValue") get() = getToken()
        @JvmName("tokenValue") set(value) = setToken(value)

    fun setRefreshToken(token: String?) {
        editor!!.putString(REFRESH_Token, token)
        editor!!.commit()
    }

    val refreshToken: String?
        get() = mSharedPreferences?.getString(REFRESH_Token, null)

    fun getPrivacyAgre(): Boolean {
        // Yields false until consent has been stored.
        return mSharedPreferences!!.getBoolean(PRIVACY_AGRE, false)
    }

    var privacyAgre: Boolean
        @JvmName("privacyAgreValue") get() = getPrivacyAgre()
        @JvmName("privacyAgreValue") set(value) = setPrivacyAgre(value)

    fun setPrivacyAgre(privacyAgre: Boolean) {
        editor?.putBoolean(PRIVACY_AGRE, privacyAgre)
        editor?.commit()
    }
}
