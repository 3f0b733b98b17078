/*
 * Inserts and reads rows of the calls table through the helper it is given. It opens the database
 * for writing or reading on each call. The table itself is created by InitDB.onCreate.
 */
package com.CalmeZo.PrankCall.CallerID.CallHistoryDB

import android.database.sqlite.SQLiteOpenHelper
import models.CallRecord

/**
 * Writes and reads the calls table.
 */
class CallDao(private val helper: SQLiteOpenHelper) {

    fun insert(record: CallRecord) {
        // Values go in as bound parameters, so quotes in a name are stored as text, and the id
        // column fills itself.
        helper.writableDatabase.execSQL(
            "INSERT INTO calls (caller_name, caller_number, call_time) VALUES (?, ?, ?)",
            arrayOf(record.callerName, record.callerNumber, record.callTime)
        )
    }

    /** Every logged call, newest first. */
    fun getAll(): List<CallRecord> {
        val records = ArrayList<CallRecord>()
        // Ordering by the autoincrement id reverses insertion order without parsing call_time. The
        // use block closes the cursor even when reading throws.
        helper.readableDatabase.rawQuery(
            "SELECT caller_name, caller_number, call_time FROM calls ORDER BY id DESC", null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                records.add(CallRecord().apply {
                    // Columns are read by their place in the SELECT list: 0 is the name, 1 the
                    // number, 2 the time.
                    callerName = cursor.getString(0)
                    callerNumber = cursor.getString(1)
                    callTime = cursor.getString(2)
                })
            }
        }
        return records
    }
}
