/*
 * Marks responses whose payload must be decrypted with a CipherWrapper before use.
 */
package device.protocol

import app.storage.CipherWrapper

interface DecryptableResponse : Response2 {
    fun decrypt(encryption: CipherWrapper): DecryptedResponse
}
