/*
 * Wraps nonce bytes in a Command2 value; it adds no other behaviour.
 */
package cardreader.state

import cardreader.Command2

internal class NoncePayload(val nonce: ByteArray) : Command2
