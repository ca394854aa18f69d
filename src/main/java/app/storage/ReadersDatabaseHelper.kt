/*
 * Opens the "readers-data.db" SQLite database at version 4 and hands out each store, built lazily
 * on first request and then reused.
 */
package app.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ReadersDatabaseHelper(private val context: Context, private val password: String) :
    SQLiteOpenHelper(context, "readers-data.db", null, 4), ReaderDataStore {

    private val updateStorageLazy: Lazy<UpdateStorage> = lazy {
        UpdateStorage.createStorage(context)
    }
    private val readerStoreLazy: Lazy<ReaderStore> = lazy {
        // The lambda reads writableDatabase only when called, not when the store is built.
        ReaderStore.create(ActionSelectApplication { writableDatabase })
    }
    private val configStoreLazy: Lazy<ConfigurationDao> = lazy {
        ConfigurationDao.create(ActionSelectApplication { writableDatabase })
    }

    private val keyStoreLazy: Lazy<KeyStorage> = lazy {
        KeyStorage.create(context, password)
    }

    override fun getUpdateStorage(): UpdateStorage {
        // The update storage is file based and does not use this database.
        return updateStorageLazy.value
    }

    override fun getKeyStore(): KeyStorage {
        return keyStoreLazy.value
    }

    override fun onCreate(db: SQLiteDatabase) {
        // A new database gets both tables here, and the upgrade steps are not run.
        ReaderStore.createTable(db)
        ConfigurationDao.createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Each step receives the old version, e.g. going from 3 to 4 adds dukpt_ksn_size.
        ReaderStore.upgradeTable(db, oldVersion, newVersion)
        ConfigurationDao.upgrade(db, oldVersion, newVersion)
    }


    override fun getReaderStore(): ReaderStore {
        return readerStoreLazy.value
    }

    override fun getConfigStore(): ConfigurationDao {
        return configStoreLazy.value
    }

}
