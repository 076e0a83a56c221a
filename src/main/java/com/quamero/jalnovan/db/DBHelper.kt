/*
 * Creates and versions the SQLite database file that holds the single WAYBILL_REMIND table. The
 * platform calls onCreate when the file does not yet exist, and onUpgrade when VERSION is higher
 * than the version stored in the file.
 */
package com.quamero.jalnovan.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context, dateBaseName: String, version: Int) :
    SQLiteOpenHelper(context, dateBaseName, null, version) {

    //数据库名称
    companion object {
        const val DB_NAME = "hykc.db"

        /**
         * Raising this number makes the next open run onUpgrade.
         */
        const val VERSION = 1

        //SQL 语句
        val SQL_WAYBILL_REMIND_DROP: String = "drop table if exists WAYBILL_REMIND"

        val SQL_WAYBILL_REMIND_CREAT: String =
            "create table WAYBILL_REMIND(id integer primary key autoincrement," +
                    "waybillId text ," +
                    "toprovince text ," +
                    "tocity text ," +
                    "toarea text ," +
                    "fromprovince text ," +
                    "fromcity text ," +
                    "fromarea text ," +
                    "driverMobile text ," +
                    "createtime text)"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(SQL_WAYBILL_REMIND_CREAT)
    }

    /**
     * Upgrading drops the table and recreates it empty, so all stored reminders are lost; the drop
     * must run first because the create statement fails if the table exists.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(SQL_WAYBILL_REMIND_DROP)
        db?.execSQL(SQL_WAYBILL_REMIND_CREAT)
    }

}
