/*
 * Base for key storages that keep one key per context under the alias "<context>:KEY"; subclasses
 * supply only saveKey and loadKey.
 */
package app.storage

import cardreader.state.PairingCrypto
import java.security.KeyStore
import javax.crypto.SecretKey

abstract class AbstractKeyStore(val keyStore: KeyStore) : KeyStorage {

    @Synchronized
    override fun getCipher(context: String): KeystoreCipher? {
        // Null when no key is stored, e.g. context "pair" reads alias "pair:KEY".
        return KeystoreCipher(loadKey("$context:KEY") ?: return null)
    }

    override fun storeKey(context: String, key: ByteArray) = saveKey("$context:KEY", key)

    override val status: PairingCrypto
        get() = PairingCrypto()

    abstract fun saveKey(keyAlias: String, key: ByteArray)
    abstract fun loadKey(keyAlias: String): SecretKey?

}
