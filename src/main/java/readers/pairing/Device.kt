/*
 * A detected reader: its name, color, code, address, signal strength as a Short, and a power flag.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor

class Device(
    val name: String,
    val color: ReaderColor,
    val code: String,
    val address: String,
    val rssi: Short,
    val isPowerOn: Boolean
)
