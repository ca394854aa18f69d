/*
 * Entry point returning the reader, key, update and configuration stores; create builds them all
 * from one database helper and a password.
 */
package app.storage

import android.content.Context

interface ReaderDataStore {
    fun getReaderStore(): ReaderStore
    fun getKeyStore(): KeyStorage
    fun getUpdateStorage(): UpdateStorage
    fun getConfigStore(): ConfigurationDao

    companion object {
        fun create(context: Context, password: String): ReaderDataStore =
            ReadersDatabaseHelper(context, password)
    }
}
