/*
 * Declares lookup and storage of reader configurations by tag, user and API level, and owns the
 * configuration table's schema. create supplies the SQLite-backed implementation, and createTable
 * builds the table.
 */
package app.storage

import android.database.sqlite.SQLiteDatabase
import reader.ReaderInfo

interface ConfigurationDao {

    fun find(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderInfo?

    fun save(tag: String, userId: String, userInoHash: String, apiLevel: Int, configuration: ReaderInfo)

    companion object {

        fun create(db: Database): ConfigurationDao = SqliteConfigurationDao(db)

        fun createTable(db: SQLiteDatabase) {
            // Because tag is UNIQUE ON CONFLICT REPLACE, inserting a row with an existing tag
            // replaces the old row, so save needs no separate update.
            db.execSQL(
                """CREATE TABLE configuration (
     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,
     user_id TEXT NOT NULL,
     user_info_hash TEXT NOT NULL,
     planet_api_level NUMERIC NOT NULL,
     update_time NUMERIC NOT NULL,
     software_version TEXT NOT NULL,
     firmware_version TEXT NOT NULL,
     software_update NUMERIC NOT NULL,
     pin_by_pass NUMERIC NOT NULL,
     commands BLOB NOT NULL
)
"""
            )
        }

        fun upgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Databases older than version 3 lose every stored configuration: the table is dropped
            // and recreated with the current schema. Newer versions are left unchanged.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE configuration")
                db.execSQL(
                    """CREATE TABLE configuration (
     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,
     user_id TEXT NOT NULL,
     user_info_hash TEXT NOT NULL,
     planet_api_level NUMERIC NOT NULL,
     update_time NUMERIC NOT NULL,
     software_version TEXT NOT NULL,
     firmware_version TEXT NOT NULL,
     software_update NUMERIC NOT NULL,
     pin_by_pass NUMERIC NOT NULL,
     commands BLOB NOT NULL
)
"""
                )
            }
        }
    }
}
