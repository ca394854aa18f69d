/*
 * Command2 holding a key check value and whether it was confirmed.
 */
package cardreader.state

import cardreader.Command2

internal class KeyCheck(val confirmed : Boolean, val kcv : ByteArray) : Command2
