/*
 * Stores, removes and looks up waybill reminders in the WAYBILL_REMIND table by driver mobile
 * number, using one DBHelper made on first use. Each method gets a database from that helper, runs
 * a statement whose ? placeholders are bound from an argument array, and closes the database
 * before returning. The query maps only the first matching row back into a WaybillRemind.
 */
package com.quamero.jalnovan.db

import android.content.Context
import com.quamero.jalnovan.entity.WaybillRemind
import kotlin.LazyThreadSafetyMode
import kotlin.io.use

class DBDaoImpl(val context: Context) : DBDao {



    /**
     * Created once on first access; SYNCHRONIZED makes concurrent first callers share a single
     * helper.
     */
    private val dbHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DBHelper(context, DBHelper.DB_NAME, DBHelper.VERSION)
    }

    override suspend fun addWaybillRemindInfo(waybillRemind: WaybillRemind) {
        dbHelper.writableDatabase?.use {
            // Values bind to the placeholders by position, so this array must follow the column
            // list order; id is left to autoincrement.
            it.execSQL(
                "insert into WAYBILL_REMIND (waybillId,toprovince,tocity,toarea,fromprovince,fromcity,fromarea,driverMobile,createtime) values (?,?,?,?,?,?,?,?,?)",
                arrayOf(
                    waybillRemind.waybillId,
                    waybillRemind.toprovince,
                    waybillRemind.tocity,
                    waybillRemind.toarea,
                    waybillRemind.fromprovince,
                    waybillRemind.fromcity,
                    waybillRemind.fromarea,
                    waybillRemind.driverMobile,
                    waybillRemind.createtime
                )
            )
        }
    }

    override suspend fun deleteWaybillRemindInfo(mobile: String) {
        dbHelper.writableDatabase.use {
            // Removes every row for this mobile, not just one.
            it.execSQL("delete from WAYBILL_REMIND where  driverMobile=? ", arrayOf(mobile))
        }
    }

    override suspend fun queryWaybillRemindInfo(mobile: String): WaybillRemind? {
        val database = dbHelper.readableDatabase
        val queryStr = "select * from WAYBILL_REMIND where driverMobile=?"
        val cursor = database.rawQuery(queryStr, arrayOf(mobile))
        // If several rows share the mobile, only the first one returned is read.
        if (cursor.moveToFirst()){
            val waybillRemind = WaybillRemind()
            waybillRemind.apply {
                waybillId = cursor.getString(cursor.getColumnIndex("waybillId"))
                toprovince = cursor.getString(cursor.getColumnIndex("toprovince"))
                tocity = cursor.getString(cursor.getColumnIndex("tocity"))
                toarea = cursor.getString(cursor.getColumnIndex("toarea"))
                fromprovince = cursor.getString(cursor.getColumnIndex("fromprovince"))
                fromcity = cursor.getString(cursor.getColumnIndex("fromcity"))
                fromarea = cursor.getString(cursor.getColumnIndex("fromarea"))
                createtime = cursor.getString(cursor.getColumnIndex("createtime"))
                this.driverMobile = cursor.getString(cursor.getColumnIndex("driverMobile"))
            }
            cursor.close()
            database.close()
            return waybillRemind
        }
        // With no matching row, the cursor and database are still closed before returning null.
        cursor.close()
        database.close()
        return null
    }

}
