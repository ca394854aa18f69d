package app.cardreader.configuration

import app.remote.putAppInfo
import app.remote.putByteArrayList
import app.remote.putDeviceInfo
import app.remote.putGpsCoordinates
import device.DeviceInfo
import device.SystemInfo
import json.JsonObject2
import session.SessionInfo

/**
 * Builds the reader configuration request: app, device and GPS fields are written once at
 * construction, each with call adds its field to the same payload, and build returns its text.
 * Field names are the ones the payment requests use.
 */
class ReaderConfigurationBuilderImpl(
    appInfo: DeviceInfo,
    platformInfo: SystemInfo,
    lastLocation: SessionInfo?,
) : ReaderConfigurationBuilder {
    private val payload = JsonObject2()

    init {
        payload.putAppInfo(appInfo)
        payload.putDeviceInfo(platformInfo)
        payload.putGpsCoordinates(lastLocation)
    }

    override fun withIdentifier(identifier: String) = apply {
        payload.put("READER_IDENTIFIER", identifier)
    }

    override fun withState(state: String) = apply {
        payload.put("EMV_PROTOCOL_STATE", state)
    }

    override fun withResponses(responses: List<ByteArray>) = apply {
        payload.putByteArrayList("RESPONSE_PAYLOADS", responses)
    }

    override fun withContext(context: String) = apply {
        payload.put("CONVERSATION_CONTEXT", context)
    }

    override fun withSerial(serial: String) = apply {
        payload.put("READER_SERIAL_NUMBER", serial)
    }

    override fun withCurrency(currency: String) = apply {
        payload.put("currency", currency)
    }

    override fun build(): String = payload.toString()
}
