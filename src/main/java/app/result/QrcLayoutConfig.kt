package app.result

import androidx.annotation.StringRes

/**
 * The texts of the payment status screen: while the payment is authorised, and once the code is
 * scanned.
 */
class QrcLayoutConfig(
    @StringRes val authorizingTitle: Int,
    @StringRes val authorizingSubtitle: Int,
    @StringRes val scannedTitle: Int
)
