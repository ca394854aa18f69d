/*
 * Defines reader persistence and the readers table, where rows are hidden through the removed flag
 * rather than deleted.
 */
package app.storage

import android.database.sqlite.SQLiteDatabase
import cardreader.CardReaderInfo

interface ReaderStore {
    fun loadAll(): List<Pair<String, CardReaderInfo>>
    fun save(tag: String, info: CardReaderInfo)
    fun markRemoved(tag: String): Boolean

    companion object {
        fun createTable(db: SQLiteDatabase) {
            // ON CONFLICT REPLACE on tag means inserting an existing tag replaces its old row, so
            // each tag has at most one row.
            db.execSQL(
                """
                CREATE TABLE readers (
                     tag TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,
                     removed NUMERIC NOT NULL DEFAULT(0),
                     name TEXT NOT NULL,
                     model NUMERIC NOT NULL,
                     color NUMERIC NOT NULL,
                     serial TEXT NOT NULL,
                     pa_version_code NUMERIC NOT NULL,
                     pa_version_name TEXT NOT NULL,
                     fw_version TEXT NOT NULL,
                     ble_version TEXT,
                     hw_capabilities NUMERIC NOT NULL,
                     dukpt_ksn_size INTEGER NOT NULL
                )
                """.trimIndent()
            )
        }



        /**
         * The implementation reads and writes through the given Database.
         */
        fun create(db: Database): ReaderStore = ReaderStoreImpl(db)

        fun upgradeTable(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Databases older than version 4 lack dukpt_ksn_size; existing rows get 0.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE readers ADD COLUMN dukpt_ksn_size INTEGER DEFAULT 0")
            }
        }
    }
}
