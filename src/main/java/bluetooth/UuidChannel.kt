/*
 * A Closeable channel identified by a UUID.
 */
package bluetooth

import java.io.Closeable
import java.util.UUID

interface UuidChannel : Closeable {
    val uuid: UUID
}
