/*
 * Holds one string resource id, paymentReady, used as a title.
 */
package app.result

import androidx.annotation.StringRes

class PaymentReadyTitle(
    @StringRes
    val paymentReady: Int
)
