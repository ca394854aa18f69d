/*
 * Runs the local side of an ECDH pairing on prime256v1. It publishes a compressed public key and
 * derives a shared secret from the peer's key. It checks the peer's AES-CMAC confirmation against
 * the peer nonce, then derives a six-digit comparison number, a 256-bit HKDF-SHA256 key and a
 * 3-byte check value. Calls must come in order: verifyPublicKey must succeed before nonce,
 * sessionKey, verifyNonce, privateKey or sharedSecret; the sessionKey setter must store the peer
 * confirmation before verifyNonce; and verifyNonce must succeed before counter. The key pair,
 * local nonce and derived key are each created once per instance.
 */
package cardreader.state

import app.logging3.Logger as Logger2
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Security
import javax.crypto.KeyAgreement
import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.jce.interfaces.ECPublicKey
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jce.spec.ECPublicKeySpec

class PairingCrypto : CryptoChannel {
    init {
        // Puts the SpongyCastle provider first so the "SC" lookups below resolve; if it is already
        // installed, the call leaves it in place.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    /**
     * Peer key with its first byte dropped; for a 33-byte compressed key this leaves the 32-byte X
     * coordinate used in the CMAC inputs.
     */
    private var remotePublicKey: ByteArray? = null
    /**
     * Peer confirmation, written only through the sessionKey setter and compared in verifyNonce.
     */
    private var confirmationValue: ByteArray? = null
    private var remoteNonce: ByteArray? = null
    /**
     * Set only by a successful verifyPublicKey; once sessionKeySource has been read, later changes
     * no longer affect the derived key.
     */
    private var derivedSecret: ByteArray? = null // shared secret

    private val keyPair: Lazy<KeyPair> = lazy {
        try {
            val ecParameterSpec = ECNamedCurveTable.getParameterSpec("prime256v1")
            val generator = KeyPairGenerator.getInstance("ECDH", "SC")
            generator.initialize(ecParameterSpec)
            generator.generateKeyPair()
        } catch (ignored: ClassCastException) {
            throw AssertionError("Unexpected public key type")
        }
    }

    /**
     * Sixteen random bytes fixed for the instance, used as the AES-128 CMAC key for the local
     * confirmation and counter.
     */
    private val localNonce: Lazy<ByteArray> = lazy { ByteArray(16).also { SecureRandom().nextBytes(it) } }

    private val sessionKeySource: Lazy<ByteArray> = lazy {
        val privateKey = derivedSecret ?: throw IllegalStateException("Secret must be generated first")
        val hkdfBytesGenerator = HKDFBytesGenerator(SHA256Digest())
        // Empty salt and info "ENC"; reading this before verifyPublicKey succeeds throws, and the
        // 32-byte result is cached.
        hkdfBytesGenerator.init(HKDFParameters(privateKey, ByteArray(0), "ENC".toByteArray()))
        ByteArray(32).also { array -> hkdfBytesGenerator.generateBytes(array, 0, 32) }
    }


    override val publicKey: ByteArray get() {
        val publicKey = keyPair.value.public as ECPublicKey
        val q = publicKey.q
        val data = ByteArray(33)
        // SEC1 compressed form: prefix 2 for an even Y and 3 for an odd Y, followed by the 32-byte
        // X. For example, a Y ending in byte 0x07 gives 3. A negative last byte still tests
        // correctly, because -1 % 2 is -1, which is not 0.
        data[0] = if (q.affineYCoord.encoded.last() % 2 != 0) 3 else 2
        q.affineXCoord.encoded.forEachIndexed { i, byte -> data[i + 1] = byte }
        return data
    }

    /**
     * Returns the HKDF-derived 32 bytes, not the EC private key.
     */
    override val privateKey: ByteArray get() {
        return sessionKeySource.value
    }

    /**
     * Recomputes the peer's confirmation as a CMAC keyed by the peer nonce over the peer X, the
     * own X and a zero byte. On a match it keeps the nonce for counter. If no confirmation was
     * stored, the result is false.
     */
    override fun verifyNonce(pairNonce: ByteArray): Boolean =
        remotePublicKey?.let {
            val publicKey = keyPair.value.public as ECPublicKey
            val rawXCoord = publicKey.q.rawXCoord.encoded
            val remoteConfirmValue = computeCmac(it, rawXCoord, pairNonce)

            val isEqual = confirmationValue?.contentEquals(remoteConfirmValue) == true
            if (isEqual) {
                remoteNonce = pairNonce
                return true
            }
            false
        } ?: throw IllegalStateException("Remote public key value must be specified first")

    /**
     * Returns a CMAC keyed by the local nonce over the own X then the peer X, which is the mirror
     * of what verifyNonce checks; the raw nonce comes from the sessionKey getter.
     */
    override val nonce: ByteArray get() {
        val publicKey = keyPair.value.public as ECPublicKey
        val rawXCoord = publicKey.q.rawXCoord.encoded
        return remotePublicKey?.let {
            return computeCmac(rawXCoord, it, localNonce.value)
        } ?: throw IllegalStateException("Remote public key value must be specified first")
    }

    override val counter: Int get() {
        val publicKey = keyPair.value.public as ECPublicKey
        val rawXCoord = publicKey.q.rawXCoord.encoded
        return remotePublicKey?.let { remotePublicKey ->
            remoteNonce?.let {
                // Keeps the low 32 bits of the MAC modulo one million, giving 0..999999. For
                // example, trailing bytes 00 0F 42 41 (1,000,001) give 1.
                return (computeCmacNumeric(rawXCoord, remotePublicKey, localNonce.value, it) % 1000_000).toInt()
            }
            throw IllegalStateException("Remote nonce value must be specified first")
        } ?: throw IllegalStateException("Remote public key value must be specified first")
    }

    /**
     * Encrypts zeroBlock with AES-256 under the HKDF key and keeps the last 3 of the 16 output
     * bytes.
     */
    override fun sharedSecret(): ByteArray = encryptWithAes(sessionKeySource.value)
    /**
     * The getter returns the raw local nonce once the peer key is known; the setter stores the
     * peer's confirmation.
     */
    override var sessionKey: ByteArray?
        get() = remotePublicKey?.let {
            localNonce.value
        } ?: throw IllegalStateException("Pair public key value must be specified first")
        set(value) {
            confirmationValue = value
        }

    override fun verifyPublicKey(pairPublicKey: ByteArray): Boolean {
        try {
            // The secret is derived first, so an invalid key throws before remotePublicKey
            // changes. Only IllegalArgumentException is logged and turned into false; any other
            // exception propagates.
            derivedSecret = deriveSharedSecret(pairPublicKey)
            remotePublicKey = pairPublicKey.drop(1).toByteArray()
        } catch (exception: IllegalArgumentException) {
            Logger2.MirivoReaderV2.log("Invalid public key from the unit", exception)
            return false
        }
        return true
    }

    private fun deriveSharedSecret(publicKey: ByteArray): ByteArray {
        val dataDecodeP256r1 = ECNamedCurveTable.getParameterSpec("prime256v1")
        val curve = dataDecodeP256r1.curve

        // decodePoint takes an SEC1-encoded point, either compressed or uncompressed, on this
        // curve.
        val ecPoint = curve.decodePoint(publicKey)
        val ecPublicKeySpec = ECPublicKeySpec(ecPoint, dataDecodeP256r1)
        val keyFactory = KeyFactory.getInstance("ECDH", "SC")
        val publicKey = keyFactory.generatePublic(ecPublicKeySpec)

        // No provider is named here, so the highest-priority provider that offers ECDH is used.
        val keyAgreement = KeyAgreement.getInstance("ECDH")
        keyAgreement.init(keyPair.value.private)
        keyAgreement.doPhase(publicKey, true)
        return keyAgreement.generateSecret()
    }

    /**
     * AES-CMAC over pkA, pkB and a trailing zero byte. A 16-byte nonce selects AES-128. Swapping
     * pkA and pkB changes the tag, which is why callers order them.
     */
    private fun computeCmac(pkA: ByteArray, pkB: ByteArray, nonce: ByteArray): ByteArray {
        val cMac = CMac(AESEngine())
        cMac.init(KeyParameter(nonce))
        cMac.update(pkA, 0, pkA.size)
        cMac.update(pkB, 0, pkB.size)
        cMac.update(0.toByte())

        val array = ByteArray(16)
        cMac.doFinal(array, 0)
        return array
    }

    private fun computeCmacNumeric(pkA: ByteArray, pkB: ByteArray, nA: ByteArray, nB: ByteArray): Long {
        val cMac = CMac(AESEngine())
        cMac.init(KeyParameter(nA))
        cMac.update(pkA, 0, pkA.size)
        cMac.update(pkB, 0, pkB.size)
        cMac.update(nB, 0, nB.size)

        val array = ByteArray(16)
        cMac.doFinal(array, 0)

        // Big-endian assembly of the last four MAC bytes; masking with 0xFF stops negative bytes
        // from sign-extending, so the result lies in 0..2^32-1.
        val a = array[12].toLong() and 0xFF shl 24
        val b = array[13].toLong() and 0xFF shl 16
        val c = array[14].toLong() and 0xFF shl 8
        val d = array[15].toLong() and 0xFF shl 0

        return a or b or c or d
    }

    fun encryptWithAes(key: ByteArray): ByteArray {
        // Only 32-byte keys are accepted, so AES runs with a 256-bit key.
        if (key.size != 32) throw IllegalArgumentException("Invalid key size. Must be 256 bits")

        val result = ByteArray(16)
        val aesEngine = AESEngine()
        aesEngine.init(true, KeyParameter(key))
        aesEngine.processBlock(zeroBlock, 0, result, 0)
        return result.takeLast(3).toByteArray()
    }
}
