/*
 * Groups string resource ids for result screens. There are title and body pairs for cancellation,
 * no connection, a product without a description, an earlier timeout, a technical error and
 * incomplete onboarding. It also holds a location-fetching title and the dismiss button label.
 */
package app.result

class ResultStrings(
    val cancelledTitle: Int,
    val cancelledByCustomerBody: Int,
    val noInternetConnectionTitle: Int,
    val noInternetConnectionSubTitle: Int,
    val productWithoutDescriptionTitle: Int,
    val productWithoutDescriptionBody: Int,
    val previouslyTimeoutTitle: Int,
    val previouslyTimeoutBody: Int,
    val locationFetchingTitle: Int,
    val technicalErrorTitle: Int,
    val technicalErrorBody: Int,
    val onboardingNotCompletedTitle: Int,
    val onboardingNotCompletedBody: Int,
    val dismissButton: Int,
)
