/*
 * Keeps AES keys in a password-protected KeyStore persisted to a file in the app's files
 * directory; the constructor loads the file or starts empty, and every saveKey writes the whole
 * store back to that file.
 */
package app.storage

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class FileKeyStore(context: Context, private val password: String, keyStore: KeyStore) : AbstractKeyStore(keyStore) {

    private val keychainFile = File(context.filesDir, "mirivo-reader.keychain")

    init {
        var loaded = false

        if (keychainFile.exists()) {
            try {
                val input: InputStream = FileInputStream(keychainFile)
                // KeyStore.load throws IOException for a wrong password or a damaged file; the
                // file is then deleted and the keys it held are lost.
                input.use { keyStore.load(it, password.toCharArray()) }
                loaded = true
            } catch (e: IOException) {
                try {
                    keychainFile.delete()
                } catch (e: IOException) {
                }
            }
        }

        if (!loaded) {
            // The store must be loaded, here empty, before setEntry or getEntry can be used.
            keyStore.load(null)
        }
    }

    override fun saveKey(keyAlias: String, key: ByteArray) {
        val protection = KeyStore.PasswordProtection(password.toCharArray())
        val secretKey = SecretKeySpec(key, "AES")
        keyStore.setEntry(keyAlias, KeyStore.SecretKeyEntry(secretKey), protection)
        val output: OutputStream = FileOutputStream(keychainFile)
        output.use { keyStore.store(it, password.toCharArray()) }
    }

    override fun loadKey(keyAlias: String): SecretKey? {
        val protection = KeyStore.PasswordProtection(password.toCharArray())

        // A missing alias gives a null entry and so a null key.
        val key = keyStore.getEntry(keyAlias, protection) as KeyStore.SecretKeyEntry?

        return key?.secretKey
    }

}
