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

/** A discovered GATT service with its characteristic channels: the same type as GattConnection. */
typealias GattService = GattConnection

/** The same type under the name the GATT client uses for the services it discovered. */
typealias DeviceService = GattConnection
