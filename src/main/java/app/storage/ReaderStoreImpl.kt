/*
 * Maps CardReaderInfo to and from rows of the readers table: save writes every column and clears
 * removed, markRemoved sets the flag, and loadAll reads non-removed rows by column position.
 */
package app.storage

import android.content.ContentValues
import cardreader.CardReaderInfo
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class ReaderStoreImpl(private val database: Database) : ReaderStore {

    override fun markRemoved(tag: String): Boolean {
        val contentValues = ContentValues().apply {
            put("removed", 1)
        }
        // True when the update reports a nonzero row count.
        return database.update("readers", contentValues, "tag = ?", arrayOf(tag)) != 0
    }

    override fun save(tag: String, info: CardReaderInfo) {
        val contentValues = ContentValues()

        contentValues.put("tag", tag)
        contentValues.put("name", info.name)
        // Resetting removed means saving a tag that was marked removed makes it appear in loadAll
        // again.
        contentValues.put("removed", 0)
        contentValues.put("model", info.model.toInt())
        contentValues.put("color", info.color.toInt())
        contentValues.put("serial", info.serial)
        contentValues.put("pa_version_code", info.software.softwareVersionCode)
        contentValues.put("pa_version_name", info.software.softwareVersionName)
        contentValues.put("fw_version", info.software.firmwareVersion)
        contentValues.put("ble_version", info.software.bluetoothVersion)
        // Capabilities are stored as one flags number that loadAll turns back with
        // ReaderFeatures.fromFlags.
        contentValues.put("hw_capabilities", info.capabilities.toFlags())
        contentValues.put("dukpt_ksn_size", info.dukptKsnSize)

        database.insert("readers", contentValues)
    }

    override fun loadAll(): List<Pair<String, CardReaderInfo>> {
        // A null cursor gives an empty list; use closes the cursor once toList has read every row.
        database.query("readers", COLUMNS, "removed = 0").use { cursor ->
            return generateSequence { if (cursor != null && cursor.moveToNext()) cursor else null }
                // Rows with an unknown model are skipped
                .mapNotNull {
                    // The labelled run lets an unknown model return null from this lambda alone,
                    // dropping just that row.
                    run the@{
                        // Indices follow COLUMNS: 0 tag, 1 name, 2 model, 3 color, 4 serial, 5 to
                        // 8 software fields, 9 capabilities, 10 KSN size.
                        Pair(
                            it.getString(0),
                            CardReaderInfo(
                                ReaderModel.CREATOR.findByCode(it.getInt(2)) ?: return@the null,
                                it.getString(1),
                                ReaderColor.CREATOR.findByCode(it.getInt(3)),
                                it.getString(4),
                                ReaderFeatures.fromFlags(it.getLong(9)),
                                ReaderSoftwareInfo(
                                    it.getLong(5),
                                    it.getString(6),
                                    it.getString(7),
                                    it.getString(8)
                                ),
                                it.getInt(10),
                            )
                        )
                    }
                }
                // Integrated readers are kept once per model, others once per tag
                .distinctBy {
                    // E.g. two integrated readers of the same model with tags "a" and "b" give one
                    // entry, the row the cursor returns first; two non-integrated readers are both
                    // kept.
                    if (it.second.capabilities.isIntegratedReader) {
                        it.second.model.name
                    } else {
                        it.first
                    }
                }
                .toList()
        }
    }

}
