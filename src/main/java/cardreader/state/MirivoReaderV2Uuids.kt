package cardreader.state

import app.logging3.Logger
import java.util.UUID

/**
 * Child of the MirivoReaderV2 logger, created on first use.
 */
val Logger.Companion.MirivoReaderV2Transport: Logger by lazy { Logger.MirivoReaderV2.get("Transport") }

/**
 * Differs from v3ServiceUuid only in its final hex digit; the four characteristic UUIDs below
 * equal the V3 ones.
 */
internal val v2ServiceUuid = UUID(0x45839C659F4D6A5F, 0x2A43A45B9532AAB1)
internal val v2WriteUuid = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")
internal val v2NotifyUuid = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")
internal val v2PairingUuid = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")
internal val v2KeyUuid = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")

/**
 * The V2 reader's GATT service and characteristic UUIDs by name.
 */
internal object MirivoReaderV2Uuids {
    val serviceUuid: UUID = v2ServiceUuid
    val writeUuid: UUID = v2WriteUuid
    val notifyUuid: UUID = v2NotifyUuid
    val pairingUuid: UUID = v2PairingUuid
    val keyUuid: UUID = v2KeyUuid
}
