/*
 * Command2 with no constructor arguments; reading status or payload throws NullPointerException.
 */
package cardreader.state

import cardreader.Command2

internal class Response2() : Command2 {
	val status: Int get() = throw NullPointerException()
	val payload : ByteArray get() = throw NullPointerException()
}
