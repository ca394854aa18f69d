/*
 * Extends GattConnection with a callback that receives an integer link state.
 */
package bluetooth.classic

import bluetooth.GattConnection

interface Connection : GattConnection {
    fun onState(state: Int)
}
