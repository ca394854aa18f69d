/*
 * Chained builder for a request identified by transaction reference, identifier and UUID. Each
 * setter returns the builder and build() yields the String body. create() returns
 * PaymentBuilderImpl built from device, system and optional session data.
 */
package cardreader.payment.json

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import java.util.UUID

internal interface ReferenceRequestBuilder {
    fun withReference(reference: TransactionReference): ReferenceRequestBuilder
    fun withIdentifier(identifier: String): ReferenceRequestBuilder

    fun build(): String

    fun withUuid(uuid: UUID): ReferenceRequestBuilder

    companion object {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): ReferenceRequestBuilder = PaymentBuilderImpl(appInfo, platformInfo, lastLocation)
    }
}
