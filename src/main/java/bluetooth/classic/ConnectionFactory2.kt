/*
 * Produces a Connection for a given UUID.
 */
package bluetooth.classic

import java.util.UUID

interface ConnectionFactory2 {
    fun createConnection(uuid: UUID): Connection
}
