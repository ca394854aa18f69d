package bluetooth

import java.io.Closeable
import java.util.UUID

/**
 * An open connection exposing its service channels. Close it when done, as with any Closeable.
 */
interface GattConnection : Closeable {
    val services: List<UuidChannel>
    val uuid: UUID
}
