/*
 * Wraps the single connection that the factory creates for the UUID and exposes it as the services
 * list. close and link-state changes are forwarded to each entry of that list.
 */
package bluetooth.classic

import bluetooth.UuidChannel
import java.util.UUID

class CompositeConnection(override val uuid: UUID, factory: ConnectionFactory) : Connection {
    private val connections = listOf(factory.createConnection(uuid))

    override val services: List<UuidChannel> = connections

    override fun close() {
        for (connection in connections) {
            connection.close()
        }
    }

    override fun onState(state: Int) {
        for (connection in connections) {
            connection.onLinkStateChanged(state)
        }
    }
}
