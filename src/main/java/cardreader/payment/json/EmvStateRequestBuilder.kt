/*
 * Chained builder for an EMV state request body: each setter returns the builder, and build()
 * produces the String. It carries reference, identifier, UUID, state and signature choice, and
 * create() returns EmvPaymentBuilderImpl.
 */
package cardreader.payment.json

import app.cardpayment.SignatureStrokes
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import java.util.UUID

internal interface EmvStateRequestBuilder {
    fun withReference(reference: TransactionReference): EmvStateRequestBuilder
    fun withIdentifier(identifier: String): EmvStateRequestBuilder

    fun build(): String

    fun withUuid(uuid: UUID): EmvStateRequestBuilder

    fun withState(state: String): EmvStateRequestBuilder

    /**
     * Separate calls cover the case with no signature and the case with captured strokes.
     */
    fun withoutSignature(): EmvStateRequestBuilder
    fun withSignature(signature: SignatureStrokes): EmvStateRequestBuilder

    companion object {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): EmvStateRequestBuilder = EmvPaymentBuilderImpl(appInfo, platformInfo, lastLocation)

    }
}
