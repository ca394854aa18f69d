/*
 * Stores keys by tag and returns a cipher for a tag, or null.
 */
package app.storage

import android.content.Context
import cardreader.state.PairingCrypto
import device.AndroidVersion
import device.Services
import java.security.KeyStore

interface KeyStorage {
    // Typed as the public PairingCrypto: CryptoChannel is internal to the module.
    val status: PairingCrypto

    fun storeKey(tag: String, key: ByteArray)
    fun getCipher(tag: String): CipherWrapper?

    companion object {
        // On Marshmallow and later this uses the Android keystore implementation; earlier versions
        // get a file-backed BouncyCastle KeyStore that is given the password.
        fun create(context: Context, password: String): KeyStorage =
            if (Services.systemInfo.isAtLeast(AndroidVersion.Marshmallow)) {
                AndroidKeyStoreImpl()
            } else {
                FileKeyStore(context, password, KeyStore.getInstance("BouncyCastle"))
            }
    }
}
