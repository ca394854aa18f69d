package app.payment.qrc

import app.resources.QrcStrings
import app.result.ResultStrings

object QrcPaymentConfigs {
    /**
     * Single text set for all QRC result screens. The GPS case has a title only, with no body.
     */
    val config = ResultStrings(
        cancelledTitle = QrcStrings.CANCELLED_TITLE,
        cancelledBody = QrcStrings.CANCELLED_BY_CUSTOMER_BODY,
        noInternetTitle = QrcStrings.NO_INTERNET_CONNECTION_TITLE,
        noInternetSubTitle = QrcStrings.NO_INTERNET_CONNECTION_SUB_TITLE,
        noProductsTitle = QrcStrings.PRODUCT_WITHOUT_DESCRIPTION_TITLE,
        noProductsBody = QrcStrings.PRODUCT_WITHOUT_DESCRIPTION_BODY,
        expiredTitle = QrcStrings.PREVIOUSLY_TIMEOUT_TITLE,
        expiredBody = QrcStrings.PREVIOUSLY_TIMEOUT_BODY,
        gpsTitle = QrcStrings.LOCATION_FETCHING_TITLE,
        errorTitle = QrcStrings.TECHNICAL_ERROR_TITLE,
        errorBody = QrcStrings.TECHNICAL_ERROR_BODY,
        onBoardingErrorTitle = QrcStrings.ONBOARDING_NOT_COMPLETED_TITLE,
        onBoardingErrorBody = QrcStrings.ONBOARDING_NOT_COMPLETED_BODY,
        dismissButton = QrcStrings.DISMISS_BUTTON,
    )
}
