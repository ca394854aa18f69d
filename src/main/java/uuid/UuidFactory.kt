/*
 * Hands out a new random UUID on each create call.
 */
package uuid

import java.util.UUID

object UuidFactory {
    fun create(): UUID = UUID.randomUUID()
}
