/*
 * Chained builder taking transaction reference, identifier, UUID and a reason string. Each setter
 * returns the builder so calls chain, and build() produces the String body. create() returns
 * ReversalBuilderImpl from device, system and optional session information.
 */
package cardreader.payment.json

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import java.util.UUID

internal interface TransactionRequestBuilder {

    fun withReference(reference: TransactionReference): TransactionRequestBuilder
    fun withIdentifier(identifier: String): TransactionRequestBuilder

    fun build(): String

    fun withUuid(uuid: UUID): TransactionRequestBuilder

    fun withReason(reason: String): TransactionRequestBuilder

    companion object {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): TransactionRequestBuilder = ReversalBuilderImpl(appInfo, platformInfo, lastLocation)

    }

}
