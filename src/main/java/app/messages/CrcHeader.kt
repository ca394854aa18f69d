/*
 * Holds nine private values set through an internal constructor: one flags byte and eight
 * UnsignedShort CRC values. Their CharsetArg byte counts add up to 17 (1 + 8 × 2). It passes "TC"
 * to CommandException and exposes no accessors.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.UnsignedShort
import gardaria.printer.CharsetArg

class CrcHeader internal constructor(
    @CharsetArg(bytes = 1) private val crcCoherenceFlags: Byte,
    @CharsetArg(bytes = 2) private val totalCRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val tariffCRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val mes1CRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val mes2CRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val roofCRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val progdatesCRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val progdatesLogoCRC: UnsignedShort,
    @CharsetArg(bytes = 2) private val extendedSetupCRC: UnsignedShort
) : CommandException("TC") {

    companion object
}
