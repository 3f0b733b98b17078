/*
 * SQLite helper for call_history.db at schema version 1. It creates the calls table on first open
 * and holds one CallDao bound to itself. getInstance keeps a single helper per application
 * context, so all callers share one connection.
 */
package com.CalmeZo.PrankCall.CallerID.CallHistoryDB

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The call history database: one table of the calls shown.
 */
class InitDB private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "call_history.db", null, 1) {

    /**
     * Built with this helper, so its queries go through this object's databases.
     */
    private val callDao = CallDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE calls (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "caller_name TEXT, caller_number TEXT, call_time TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * The declared type is nullable, but the value returned is the field set at construction, so
     * it is never null.
     */
    fun getCallDao(): CallDao? = callDao

    companion object {
        private var instance: InitDB? = null

        /** One database per application, opened on first use. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): InitDB =
            instance?.takeIf { it.context === context.applicationContext }
                ?: InitDB(context.applicationContext).also { instance?.close(); instance = it }
    }
}
