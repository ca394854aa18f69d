/*
 * Contract for a channel's key material: own key pair, optional session key, nonce, counter and
 * peer checks.
 */
package cardreader.state

internal interface CryptoChannel {
    val publicKey: ByteArray
    val privateKey: ByteArray
    var sessionKey: ByteArray?
    val nonce: ByteArray
    val counter: Int

    fun sharedSecret(): ByteArray
    fun verifyPublicKey(publicKey: ByteArray): Boolean
    fun verifyNonce(pairNonce: ByteArray): Boolean
}
