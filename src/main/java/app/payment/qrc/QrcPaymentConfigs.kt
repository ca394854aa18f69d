/*
 * Collects the fixed string resources for the QR payment result screens. These cover cancellation,
 * lost connection, missing product description, earlier timeout, technical error and incomplete
 * onboarding, plus a location title and the dismiss label.
 */
package app.payment.qrc

import app.resources.QrcStrings
import app.result.ResultStrings

object QrcPaymentConfigs {
    /**
     * Arguments are positional, so their order must match the ResultStrings constructor; two
     * swapped entries of the same type compile and show the wrong text.
     */
    val config = ResultStrings(
        QrcStrings.CANCELLED_TITLE,
        QrcStrings.CANCELLED_BY_CUSTOMER_BODY,
        QrcStrings.NO_INTERNET_CONNECTION_TITLE,
        QrcStrings.NO_INTERNET_CONNECTION_SUB_TITLE,
        QrcStrings.PRODUCT_WITHOUT_DESCRIPTION_TITLE,
        QrcStrings.PRODUCT_WITHOUT_DESCRIPTION_BODY,
        QrcStrings.PREVIOUSLY_TIMEOUT_TITLE,
        QrcStrings.PREVIOUSLY_TIMEOUT_BODY,
        QrcStrings.LOCATION_FETCHING_TITLE,
        QrcStrings.TECHNICAL_ERROR_TITLE,
        QrcStrings.TECHNICAL_ERROR_BODY,
        QrcStrings.ONBOARDING_NOT_COMPLETED_TITLE,
        QrcStrings.ONBOARDING_NOT_COMPLETED_BODY,
        QrcStrings.DISMISS_BUTTON,
    )
}
