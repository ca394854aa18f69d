/*
 * Keeps its printer port, terminal API, shift service and coroutine scope from construction as
 * private state, along with its own Mutex.
 */
package app.service

import kotlinx.coroutines.CoroutineScope
import gardaria.quanetro.GardariaQuanetroAPI
import gardaria.quanetro.PrinterPort
import app.messages.CrcHeader
import app.protocol.UnsignedShort
import kotlinx.coroutines.sync.Mutex

class SetupController(
    private val setupApi: PrinterPort,
    private val quanetroApi: GardariaQuanetroAPI,
    private val shiftService: ShiftService,
    private val scope: CoroutineScope
) {

    private val mutex = Mutex()

    companion object {
        // A private default CrcHeader built once with the companion, from one Int and eight
        // UnsignedShort values.
        private val defaultConfig = CrcHeader(
            0,
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0),
            UnsignedShort(0)
        )
    }
}
