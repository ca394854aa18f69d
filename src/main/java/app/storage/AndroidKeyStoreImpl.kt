/*
 * Stores AES keys in the Android keystore; when reading an entry fails with a keystore error, it
 * deletes the entry and imports the bytes from status before reading again.
 */
package app.storage

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.UnrecoverableKeyException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

@TargetApi(Build.VERSION_CODES.M)
internal class AndroidKeyStoreImpl : AbstractKeyStore(KeyStore.getInstance("AndroidKeyStore")) {

    init {
        // The provider must be loaded with a null stream before any entry is used.
        keyStore.load(null)
    }

    /**
     * Each of up to numberOfRetries attempts reads the entry, and any failure, a missing alias
     * included, replaces it with status.privateKey; with 3 retries the key is rewritten three
     * times before the Throwable.
     */
    private fun loadKeyWithRetries(keyAlias: String, numberOfRetries: Int = 3): SecretKey {
        repeat(numberOfRetries) {
            try {
                return keyStore.getEntry(keyAlias, null).let { (it as KeyStore.SecretKeyEntry).secretKey }
            } catch (th: Exception) {
                deleteKey(keyAlias)
                saveKey(keyAlias, status.privateKey)
            }
        }

        throw Throwable("Keystore issue can't regenerate secret key")
    }

    override fun saveKey(keyAlias: String, key: ByteArray) {
        // With randomized encryption not required, callers may supply their own IV; with
        // NoPadding, CBC data must be a multiple of 16 bytes.
        val keySpec = KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes("CBC")
            .setEncryptionPaddings("NoPadding")
            .setRandomizedEncryptionRequired(false)
            .build()

        keyStore.setEntry(keyAlias, KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES")), keySpec)
    }

    override fun loadKey(keyAlias: String): SecretKey? {
        try {
            // A missing alias or a non-secret entry gives null; only the two keystore exceptions
            // below lead to regeneration.
            return (keyStore.getEntry(keyAlias, null) as? KeyStore.SecretKeyEntry)?.secretKey
        } catch (e: Exception) {
            when (e) {
                is UnrecoverableKeyException, is KeyStoreException -> {
                    return loadKeyWithRetries(keyAlias)
                }
                else -> throw e
            }
        }
    }

    fun deleteKey(keyAlias: String) {
        keyStore.deleteEntry(keyAlias)
    }
}
