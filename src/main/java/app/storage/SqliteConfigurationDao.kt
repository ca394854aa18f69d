/*
 * Persists reader configurations as rows of the configuration table through the Database
 * abstraction. find selects a row by tag, user and API level, rejects it if the stored user-info
 * hash differs, and rebuilds a ReaderInfo from its columns. save flattens a ReaderInfo into one
 * row.
 */
package app.storage

import android.content.ContentValues
import app.logging3.Logger as Logger2
import logging.defaultLogger
import java.io.IOException
import reader.PinByPassSupport
import reader.ReaderInfo
import reader.ReaderSoftwareUpdate

internal class SqliteConfigurationDao(val database: Database) : ConfigurationDao {

    /**
     * The user info hash is checked after the query rather than in the selection, which lets a
     * mismatch be logged before null is returned.
     */
    override fun find(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderInfo? =
        database.query(
            "configuration",
            columns,
            "tag=? AND user_id=? AND planet_api_level=?",
            arrayOf(tag, userId, apiLevel.toString())
        )
            ?.use {
                // Only the first row is read; since tag is unique, at most one row can match.
                if (it.moveToFirst()) {
                    try {
                        val storedInfoHash = it.getString(USER_INFO_HASH)
                        if (storedInfoHash != userInfoHash) {
                            Logger2.defaultLogger().d("User info hash changed. $storedInfoHash != $userInfoHash")
                            // This returns null from the use block, and use still closes the
                            // cursor.
                            return@use null
                        }
                        // Stored integers go back through fromValue, and the commands blob is
                        // passed to ReaderInfo.parse; an IOException from parsing is caught below.
                        ReaderInfo.parse(
                            timestamp = it.getLong(UPDATE_TIME),
                            softwareVersion = it.getString(SOFTWARE_VERSION),
                            firmwareVersion = it.getString(FIRMWARE_VERSION),
                            pinByPassSupport = PinByPassSupport.fromValue(
                                it.getInt(PIN_BY_PASS)
                            ),
                            softwareUpdate = ReaderSoftwareUpdate.fromValue(
                                it.getInt(SOFTWARE_UPDATE)
                            ),
                            namedCommands = it.getBlob(COMMANDS)
                        )
                    } catch (e: IOException) {
                        // A stored configuration that cannot be restored is logged and treated as
                        // absent, so the caller sees the same null as when no row exists.
                        Logger2.defaultLogger().error("Can't restore previous configuration for $tag", e)
                        null
                    }
                } else {
                    null
                }
            }

    override fun save(
        tag: String,
        userId: String,
        userInfoHash: String,
        apiLevel: Int,
        configuration: ReaderInfo
    ) {
        // Keys must match the schema's column names. pin_by_pass and software_update hold the
        // enums' integer values, which find maps back with fromValue.
        val values = ContentValues().apply {
            put("tag", tag)
            put("user_id", userId)
            put("user_info_hash", userInfoHash)
            put("planet_api_level", apiLevel)
            put("update_time", configuration.timestamp)
            put("software_version", configuration.softwareVersion)
            put("firmware_version", configuration.firmwareVersion)
            put("pin_by_pass", configuration.pinByPassSupport.value)
            put("software_update", configuration.softwareUpdate.value)
            put("commands", configuration.rawData)
        }
        // Because tag is UNIQUE ON CONFLICT REPLACE, inserting an existing tag overwrites its row,
        // so save also acts as an update; the returned row id is ignored.
        database.insert("configuration", values)
    }

}
