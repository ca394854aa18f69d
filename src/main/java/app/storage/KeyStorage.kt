package app.storage

import android.content.Context
import cardreader.state.CryptoChannel
import device.AndroidVersion
import device.Services
import java.security.KeyStore

interface KeyStorage {
    val status: CryptoChannel

    fun storeKey(tag: String, key: ByteArray)
    fun getCipher(tag: String): CipherWrapper?

    companion object {
        fun create(context: Context, password: String): KeyStorage =
            if (Services.systemInfo.isAtLeast(AndroidVersion.Marshmallow)) {
                AndroidKeyStoreImpl()
            } else {
                FileKeyStore(context, password, KeyStore.getInstance("BouncyCastle"))
            }
    }
}
