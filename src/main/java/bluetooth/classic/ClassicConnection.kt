/*
 * Defines a classic service connection that is managed, readable and told about link state
 * changes.
 */
package bluetooth.classic

import bluetooth.ManagedResource
import bluetooth.ReadableGattService

interface ClassicConnection : ManagedResource, ReadableGattService {


    fun onLinkStateChanged(newState: Int)
}
