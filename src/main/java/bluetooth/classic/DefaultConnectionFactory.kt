/*
 * Builds a new CompositeConnection on each call, and every one shares the same injected factory.
 */
package bluetooth.classic

import java.util.UUID

class DefaultConnectionFactory(private val characteristic: ConnectionFactory) : ConnectionFactory2 {
    override fun createConnection(uuid: UUID): Connection = CompositeConnection(uuid, characteristic)
}
