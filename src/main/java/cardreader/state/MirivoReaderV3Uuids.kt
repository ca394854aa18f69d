package cardreader.state

import app.logging3.Logger
import java.util.UUID

/**
 * Child of the MirivoReaderV3 logger, created on first use.
 */
val Logger.Companion.MirivoReaderV3Transport: Logger by lazy { Logger.MirivoReaderV3.get("Transport") }

/**
 * Differs from v2ServiceUuid only in its final hex digit; the characteristic UUIDs match V2.
 */
internal val v3ServiceUuid = UUID.fromString("45839C65-9F4D-6A5F-2A43-A45B9532AAB4")
internal val v3WriteUuid = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")
internal val v3NotifyUuid = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")
internal val v3PairingUuid = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")
internal val v3KeyUuid = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")

/**
 * The V3 reader's GATT service and characteristic UUIDs by name.
 */
internal object MirivoReaderV3Uuids {
    val serviceUuid: UUID = v3ServiceUuid
    val writeUuid: UUID = v3WriteUuid
    val notifyUuid: UUID = v3NotifyUuid
    val pairingUuid: UUID = v3PairingUuid
    val keyUuid: UUID = v3KeyUuid
}
