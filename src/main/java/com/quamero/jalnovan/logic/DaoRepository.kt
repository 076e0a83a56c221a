/*
 * Gives callers one object for two kinds of app data: waybill reminder records, written through a
 * lazily built database DAO in suspend functions, and settings, tokens, user data and patch
 * values, each read and written straight through to AppDataDao. The class holds no state of its
 * own besides the DAO, so every instance reads and writes the same AppDataDao values.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.db.DBDaoImpl
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WaybillRemind
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.quamero.jalnovan.logic.model.AppActivityCache
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.utils.DateUtils

open class DaoRepository {
    /**
     * Built on first use by either reminder method, so App.instance must already be set by then;
     * the property accessors below never touch it.
     */
    private val dao by lazy {
        DBDaoImpl(App.instance)
    }

    /**
     * Copies the waybill id, driver mobile and the from/to province, city and area into a new
     * reminder record, stamps it with the current time as a string, and hands it to the DAO.
     */
    suspend fun addWaybillRemindInfo(waybill: UWaybill){
        val remind=WaybillRemind()
        remind.waybillId=waybill.waybillid
        remind.toprovince=waybill.toprovince
        remind.tocity=waybill.tocity
        remind.toarea=waybill.toarea
        remind.fromprovince=waybill.fromprovince
        remind.fromcity=waybill.fromcity
        remind.fromarea=waybill.fromarea
        remind.driverMobile=waybill.drivermobile
        remind.createtime=DateUtils.getStringNowTime()
        dao.addWaybillRemindInfo(remind)
    }

    /**
     * Removal is keyed by the driver mobile, not the waybill id; a null or empty mobile makes this
     * a no-op with no DAO call.
     */
    suspend fun delWaybillRemindInfo(waybill: UWaybill){
        val drivermobile = waybill.drivermobile
        if (!drivermobile.isNullOrEmpty()) {
            dao.deleteWaybillRemindInfo(drivermobile)
        }
    }

    /**
     * Token, refresh token and token time are stored separately, and nothing here updates one when
     * another changes.
     */
    fun getToken() = AppDataDao.token

    fun setToken(token: String) {
        AppDataDao.token = token
    }


    var refreshToken: String
        get() = AppDataDao.refreshToken
        set(value) { AppDataDao.refreshToken = value }


    var tokenTime: Long
        get() = AppDataDao.tokenTime
        set(value) { AppDataDao.tokenTime = value }



    /**
     * A getter-only property, so each access calls AppDataDao again instead of caching the first
     * result.
     */
    val appActivityInfo get() = AppDataDao.getAppActivityInfo()

    fun setAppActivityInfo(act: AppActivityCache) {
        AppDataDao.setAppActivityInfo(act)
    }

    val partyUser get() = AppDataDao.getPartyUser()

    fun setPartyUser(info: PartyUserVerify) {
        AppDataDao.setPartyUser(info)
    }

    var shippingNoteInfo: String
        get() = AppDataDao.shippingNoteInfo
        set(value) { AppDataDao.shippingNoteInfo = value }


    var acceptAgre: Boolean
        get() = AppDataDao.acceptAgre
        set(value) { AppDataDao.acceptAgre = value }


    fun getUserInfo() = AppDataDao.userInfo

    fun setUserInfo(userInfo: UDriver) {
        AppDataDao.userInfo = userInfo
    }

    var notifiSwitch: Boolean
        get() = AppDataDao.notifiSwitch
        set(value) { AppDataDao.notifiSwitch = value }


    var openNotify: Boolean
        get() = AppDataDao.openNotify
        /**
         * The default JVM setter name setOpenNotify(boolean) would clash with the explicit
         * setOpenNotify function below, so Java callers use putOpenNotify while Kotlin callers
         * still assign openNotify.
         */
        @JvmName("putOpenNotify") set(value) { AppDataDao.openNotify = value }


    var unloadNotifi: Boolean
        get() = AppDataDao.unloadNotifi
        set(value) { AppDataDao.unloadNotifi = value }

    /**
     * Same effect as assigning openNotify; this is the function that keeps the plain setter name.
     */
    fun setOpenNotify(bln: Boolean) {
        AppDataDao.openNotify = bln
    }


    var appPushRead: Long
        get() = AppDataDao.appPushRead
        set(value) { AppDataDao.appPushRead = value }


    fun getLocationPermisDenied() = AppDataDao.locationPermisDenied

    fun setLocationPermisDenied(time: String) {
        AppDataDao.locationPermisDenied = time
    }


    var patchUid: String
        get() = AppDataDao.patchUid
        set(value) { AppDataDao.patchUid = value }

    var patchHash: String
        get() = AppDataDao.patchHash
        set(value) { AppDataDao.patchHash = value }


    var patchVersion: Int
        get() = AppDataDao.patchVersion
        set(value) { AppDataDao.patchVersion = value }


    var patchLoadPath: String
        get() = AppDataDao.patchLoadPath
        set(value) { AppDataDao.patchLoadPath = value }


    /**
     * 是否在后台运行
     */
    fun setRunBackGround(bln: Boolean) {
        AppDataDao.isRunBackGround = bln
    }

    /**
     * 是否在后台运行
     */
    fun isRunBackGround() = AppDataDao.isRunBackGround

}
