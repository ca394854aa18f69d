/*
 * Declares the query, insert and update calls used by configuration storage. The optional query
 * arguments default to null, and query may return no cursor at all.
 */
package app.storage

import android.content.ContentValues
import android.database.Cursor

interface Database {

    fun query(
        table: String,
        columns: Array<String>?,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null
    ): Cursor?

    fun insert(table: String, values: ContentValues): Long
    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int
}
