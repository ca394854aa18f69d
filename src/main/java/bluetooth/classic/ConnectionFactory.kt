/*
 * Defines how a classic connection is created for one service UUID.
 */
package bluetooth.classic

import java.util.UUID

interface ConnectionFactory {

    fun createConnection(service: UUID): ClassicConnection
}
