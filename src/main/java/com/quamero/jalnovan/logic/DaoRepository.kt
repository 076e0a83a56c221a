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

/**
 * Facade over two stores: waybill reminders go through the database DAO, and every other value is
 * delegated to AppDataDao.
 */
class DaoRepository {
    /**
     * Created on first use, so the database helper is only built once a reminder method runs.
     */
    private val dao by lazy {
        DBDaoImpl(App.instance)
    }

    /**
     * Copies the origin, destination and driver mobile from the waybill into a new reminder
     * stamped with the current time string.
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
     * Deletion is keyed by the driver mobile, not the waybill id. A null or empty mobile makes
     * this a no-op rather than passing an empty key to the DAO.
     */
    suspend fun delWaybillRemindInfo(waybill: UWaybill){
        val drivermobile = waybill.drivermobile
        if (!drivermobile.isNullOrEmpty()) {
            dao.deleteWaybillRemindInfo(drivermobile)
        }
    }

    fun getToken() = AppDataDao.getToken()

    fun setToken(token: String) {
        AppDataDao.setToken(token)
    }


    fun getRefreshToken() = AppDataDao.getRefreshToken()

    fun setRefreshToken(token: String) {
        AppDataDao.setRefreshToken(token)
    }

    fun getTokenTime() = AppDataDao.getTokenTime()

    fun setTokenTime(time: Long) {
        AppDataDao.setTokenTime(time)
    }


    fun getAppActivityInfo() = AppDataDao.getAppActivityInfo()

    fun setAppActivityInfo(act: AppActivityCache) {
        AppDataDao.setAppActivityInfo(act)
    }

    fun getPartyUser() = AppDataDao.getPartyUser()

    fun setPartyUser(info: PartyUserVerify) {
        AppDataDao.setPartyUser(info)
    }

    fun getShippingNoteInfo() = AppDataDao.getShippingNoteInfo()

    fun setShippingNoteInfo(list: String) {
        AppDataDao.setShippingNoteInfo(list)
    }

    fun getAcceptAgre() = AppDataDao.getAcceptAgre()

    fun setAcceptAgre(bln: Boolean) {
        AppDataDao.setAcceptAgre(bln)
    }

    fun getUserInfo() = AppDataDao.getUserInfo()

    fun setUserInfo(userInfo: UDriver) {
        AppDataDao.setUserInfo(userInfo)
    }

    fun getNotifiSwitch() = AppDataDao.getNotifiSwitch()

    fun setNotifiSwitch(bln: Boolean) {
        AppDataDao.setNotifiSwitch(bln)
    }

    fun getOpenNotify() = AppDataDao.getOpenNotify()

    fun setUnloadNotifi(bln: Boolean) {
        AppDataDao.setUnloadNotifi(bln)
    }

    fun getUnloadNotifi() = AppDataDao.getUnloadNotifi()

    fun setOpenNotify(bln: Boolean) {
        AppDataDao.setOpenNotify(bln)
    }


    fun getAppPushRead() = AppDataDao.getAppPushRead()

    fun setAppPushRead(id: Long) {
        AppDataDao.setAppPushRead(id)
    }

    fun getLocationPermisDenied() = AppDataDao.getLocationPermisDenied()

    fun setLocationPermisDenied(time: String) {
        AppDataDao.setLocationPermisDenied(time)
    }


    fun getPatchUid() = AppDataDao.getPatchUid()

    fun setPatchUid(uid: String) {
        AppDataDao.setPatchUid(uid)
    }

    fun getPatchVersion() = AppDataDao.getPatchVersion()

    fun setPatchVersion(version: Int) {
        AppDataDao.setPatchVersion(version)
    }

    fun getPatchLoadPath() = AppDataDao.getPatchLoadPath()

    fun setPatchLoadPath(path: String) {
        AppDataDao.setPatchLoadPath(path)
    }

    /**
     * 是否在后台运行
     */
    fun setRunBackGround(bln: Boolean) {
        // Written straight to the AppDataDao property rather than through a setter method like the
        // other values.
        AppDataDao.isRunBackGround = bln
    }

    /**
     * 是否在后台运行
     */
    fun isRunBackGround() = AppDataDao.isRunBackGround

}
