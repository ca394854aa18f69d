/*
 * Command2 wrapping a byte array; this class keeps the array reference it is given.
 */
package cardreader.state

import cardreader.Command2

internal class Payload(val data : ByteArray) : Command2
