/*
 * Runs raw AES/CBC/NoPadding with one secret key. A single, lazily created Cipher is reinitialised
 * under a lock before every call, so concurrent callers never interleave init and doFinal.
 * Provider failures during init are logged and delayed by runWithRetry, and encrypt and
 * decryptBlock report every failure as an IOException.
 */
package app.storage

import android.os.Looper
import logging.LogTagged
import logging.logError
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.ProviderException
import javax.crypto.Cipher
import javax.crypto.SecretKey

class KeystoreCipher(private val key: SecretKey) : CipherWrapper, LogTagged {

    /**
     * The Lazy object also serves as the synchronized monitor; Cipher.getInstance runs on first
     * use, and every call shares that one Cipher.
     */
    private val cipherLock = lazy { Cipher.getInstance("AES/CBC/NoPadding") }

    /**
     * This is the AES block size in bytes. With NoPadding, inputSize must be a multiple of 16 or
     * doFinal fails, which surfaces as an IOException.
     */
    override val blockSize
        get() = 16

    // Derived by encrypting [zeroBytes] with the key and [zeroIv], dropping the first three bytes
    override val iv: ByteArray
        get() = synchronized(cipherLock) {
            with(cipherLock.value) {
                init(Cipher.ENCRYPT_MODE, key, zeroIv)
                doFinal(zeroBytes)
            }
        }.drop(3).toByteArray()

    override fun encrypt(input: ByteArray, inputOffset: Int, inputSize: Int, out: ByteArray, outOffset: Int) {
        try {
            synchronized(cipherLock) {
                with(cipherLock.value) {
                    // Initialising on every call resets CBC chaining, so each encrypt starts from
                    // the same IV and does not depend on earlier calls.
                    runWithRetry { init(Cipher.ENCRYPT_MODE, key, zeroIv) }

                    // This writes inputSize bytes at outOffset. Too little room in out throws
                    // ShortBufferException, a GeneralSecurityException that is rethrown as an
                    // IOException.
                    doFinal(input, inputOffset, inputSize, out, outOffset)
                }
            }
        } catch (e: IllegalStateException) {
            throw IOException("Error encrypting command", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Error encrypting command", e)
        } catch (e: ProviderException) {
            // A ProviderException that reaches this point was rethrown by runWithRetry after its
            // delay.
            throw IOException("Error initializing encryption", e)
        }
    }

    /**
     * InterruptedException comes from the sleep in runWithRetry and passes through unwrapped.
     */
    @Throws(IOException::class, InterruptedException::class)
    override fun decryptBlock(input: ByteArray, inputOffset: Int, inputSize: Int, out: ByteArray, outOffset: Int) {
        try {
            synchronized(cipherLock) {
                with(cipherLock.value) {
                    // This uses the same key and IV as encrypt, so a block from a fresh encrypt
                    // call decrypts here on its own.
                    runWithRetry { init(Cipher.DECRYPT_MODE, key, zeroIv) }

                    doFinal(input, inputOffset, inputSize, out, outOffset)
                }
            }
        } catch (e: IllegalStateException) {
            throw IOException("Error decrypting command", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Error decrypting command", e)
        } catch (e: ProviderException) {
            throw IOException("Error initializing encryption", e)
        }
    }

    // Runs [block]; on a ProviderException it logs, waits briefly when off the main thread, then rethrows
    @Throws(InterruptedException::class)
    private fun runWithRetry(block: () -> Unit) {
        try {
            block()
        } catch (e: ProviderException) {
            logError(
                "Android 10 bug, sleeping before rethrowing to give the " +
                        "internal threading a better chance to recover", e
            )
            // 2 * 50L gives a 100 ms pause, taken only on a thread other than the main one.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Never sleep on the main thread
                Thread.sleep(2 * 50L)
            }
            // Rethrowing after the delay leaves any retry to the caller; encrypt and decryptBlock
            // convert it to an IOException.
            throw e
        }
    }

}
