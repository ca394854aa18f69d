/*
 * Formats a byte range as uppercase hex with two digits per byte, so -1 becomes FF.
 */
package app.queue2

import java.util.Locale

internal fun ByteArray.toHex(offset: Int = 0, length: Int = this.size) =
	asSequence().drop(offset).take(length).joinToString("") {
		String.format("%02x", it.toInt() and 255)
	}.uppercase(Locale.ROOT)
