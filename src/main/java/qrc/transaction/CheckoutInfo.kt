/*
 * Concrete checkout record for the referenced-checkout interface; organization is kept private and
 * is not exposed through either interface.
 */
package qrc.transaction

import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import java.util.Currency
import java.util.UUID

public class CheckoutInfo(
    override val id: UUID,
    override val currency: Currency,
    private val organization: String,
    override val checkout: QrcCheckout,
    override val reference: String,
) : ReferencedCheckoutInfo
