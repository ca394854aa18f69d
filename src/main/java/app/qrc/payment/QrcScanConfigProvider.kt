/*
 * Builds one shared ResultStrings that maps QrcStrings resources onto each outcome slot:
 * cancelled, location fetching, no connection, failed, timed out, onboarding required and general
 * error. QrcPaymentFragment reads this single instance. Changing an entry here changes the text
 * shown for that outcome wherever this config is used.
 */
package app.qrc.payment

import app.result.ResultStrings
import resources.QrcStrings

object QrcScanConfigProvider {
    val config = ResultStrings(
        cancelledTitle = QrcStrings.cancelledTitle,
        cancelledBody = QrcStrings.cancelledByCustomerBody,
        locationFetchingErrorTitle = QrcStrings.locationFetchingTitle,
        noInternetConnectionErrorTitle = QrcStrings.noInternetConnectionTitle,
        noInternetConnectionErrorBody = QrcStrings.noInternetConnectionSubTitle,
        transactionFailedTitle = QrcStrings.productWithoutDescriptionTitle,
        transactionFailedBody = QrcStrings.productWithoutDescriptionBody,
        transactionTimedOutTitle = QrcStrings.previouslyTimeoutTitle,
        transactionTimedOutBody = QrcStrings.previouslyTimeoutBody,
        generalErrorBody = QrcStrings.technicalErrorBody,
        onboardingRequiredTitle = QrcStrings.onboardingNotCompletedTitle,
        onboardingRequiredBody = QrcStrings.onboardingNotCompletedBody,
        generalErrorTitle = QrcStrings.technicalErrorTitle,
        noInternetConnectionErrorBodySuccess = QrcStrings.previouslyTimeoutSubTitle
    )
}
