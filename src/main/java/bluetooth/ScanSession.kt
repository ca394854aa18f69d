/*
 * A scan tied to an address; scan returns GattConnection results and may throw.
 */
package bluetooth

import java.io.IOException

interface ScanSession {

    val address: String

    @Throws(IOException::class, InterruptedException::class)
    fun scan(): List<GattConnection>

    fun startScan(callback: (() -> Unit)?)

}
