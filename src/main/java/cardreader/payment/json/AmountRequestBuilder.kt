/*
 * Declares a chained builder whose setters each return the builder and whose build() yields the
 * request body as a String; the companion's create() supplies a RefundBuilderImpl from device,
 * system and optional session data.
 */
package cardreader.payment.json

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo

internal interface AmountRequestBuilder {
    fun withReference(reference: TransactionReference): AmountRequestBuilder

    fun build(): String

    /**
     * The amount is a whole Long, so no fractional value can be passed here.
     */
    fun withAmount(amountMinorUnits: Long): AmountRequestBuilder

    fun withId(id: String): AmountRequestBuilder

    companion object {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): AmountRequestBuilder = RefundBuilderImpl(appInfo, platformInfo, lastLocation)

    }
}
