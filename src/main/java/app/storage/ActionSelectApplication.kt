package app.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Database over the SQLiteDatabase that [database] gives; it is asked for on every call, so the
 * helper opens the file only when a store first touches it.
 */
internal class ActionSelectApplication(private val database: () -> SQLiteDatabase) : Database {
    override fun query(
        table: String,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        groupBy: String?,
        having: String?,
        orderBy: String?
    ): Cursor? = database().query(table, columns, selection, selectionArgs, groupBy, having, orderBy)

    override fun insert(table: String, values: ContentValues): Long = database().insert(table, null, values)

    override fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        database().update(table, values, whereClause, whereArgs)
}
