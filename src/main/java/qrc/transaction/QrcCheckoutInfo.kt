/*
 * Read-only view of a checkout: its UUID, currency and SDK checkout model.
 */
package qrc.transaction

import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import java.util.Currency
import java.util.UUID

public interface QrcCheckoutInfo {
    public val id: UUID
    public val currency: Currency
    public val checkout: QrcCheckout
}
