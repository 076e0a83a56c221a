package com.quamero.jalnovan.db

import com.quamero.jalnovan.entity.WaybillRemind

/**
 * Note:
 * 数据库相关的接口
 */
interface DBDao {
    //添加运单提醒
    suspend fun addWaybillRemindInfo(waybillRemind: WaybillRemind)
    //删除运单提醒
    suspend fun deleteWaybillRemindInfo(mobile: String)
    //查询运单提醒
    suspend fun queryWaybillRemindInfo (mobile: String) : WaybillRemind?
}
