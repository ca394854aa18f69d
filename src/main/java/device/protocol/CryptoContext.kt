/*
 * Holds the shared SecureRandom and a per-thread slot for a reusable SHA-256 digest.
 */
package device.protocol

import java.security.MessageDigest
import java.security.SecureRandom

internal object CryptoContext {
    val random = SecureRandom()
    val digestCache = ThreadLocal<MessageDigest>()
}
