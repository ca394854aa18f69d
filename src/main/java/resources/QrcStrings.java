/*
 * Republishes the app's R.string values under resources.QrcStrings, each constant named exactly as
 * its string resource. The values are resource ids, not text: a screen turns one into text through
 * Resources.getString or Context.getString, which look the string up in the device's current
 * locale.
 */
package resources;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class QrcStrings {
    /**
     * Like every field here, actionText is an int. Passing it to TextView.setText(int) shows the
     * string, while concatenating it or using String.valueOf gives the number.
     */
    public static final int actionText = com.cyridor.dispatch.R.string.actionText;
    public static final int cancelledByCustomerBody = com.cyridor.dispatch.R.string.cancelledByCustomerBody;
    public static final int cancelledTitle = com.cyridor.dispatch.R.string.cancelledTitle;
    public static final int defaultSubtitle = com.cyridor.dispatch.R.string.defaultSubtitle;
    public static final int disabledSubtitle = com.cyridor.dispatch.R.string.disabledSubtitle;
    public static final int disabledTitle = com.cyridor.dispatch.R.string.disabledTitle;
    public static final int enabledSubtitle = com.cyridor.dispatch.R.string.enabledSubtitle;
    public static final int enabledTitle = com.cyridor.dispatch.R.string.enabledTitle;
    public static final int displayName = com.cyridor.dispatch.R.string.displayName;
    public static final int errorLinkText = com.cyridor.dispatch.R.string.errorLinkText;
    public static final int errorSubtitleFallback = com.cyridor.dispatch.R.string.errorSubtitleFallback;
    public static final int headerTitle = com.cyridor.dispatch.R.string.headerTitle;
    public static final int iconText = com.cyridor.dispatch.R.string.iconText;
    public static final int imageText = com.cyridor.dispatch.R.string.imageText;
    public static final int layoutFooter = com.cyridor.dispatch.R.string.layoutFooter;
    public static final int layoutSubTitle = com.cyridor.dispatch.R.string.layoutSubTitle;
    public static final int layoutTitle = com.cyridor.dispatch.R.string.layoutTitle;
    public static final int listItemText = com.cyridor.dispatch.R.string.listItemText;
    public static final int locationFetchingTitle = com.cyridor.dispatch.R.string.locationFetchingTitle;
    /**
     * noInternetConnection has a title and a subtitle id but no body id here, unlike the technical
     * error, product and onboarding sets, which pair a title with a body.
     */
    public static final int noInternetConnectionSubTitle = com.cyridor.dispatch.R.string.noInternetConnectionSubTitle;
    public static final int noInternetConnectionTitle = com.cyridor.dispatch.R.string.noInternetConnectionTitle;
    public static final int onboardingNotCompletedBody = com.cyridor.dispatch.R.string.onboardingNotCompletedBody;
    public static final int onboardingNotCompletedTitle = com.cyridor.dispatch.R.string.onboardingNotCompletedTitle;
    public static final int overviewTitle = com.cyridor.dispatch.R.string.overviewTitle;
    public static final int paymentReadyTitle = com.cyridor.dispatch.R.string.paymentReadyTitle;
    /**
     * previouslyTimeout has three strings, body, subtitle and title, each its own id; showing all
     * three takes three separate lookups.
     */
    public static final int previouslyTimeoutBody = com.cyridor.dispatch.R.string.previouslyTimeoutBody;
    public static final int previouslyTimeoutSubTitle = com.cyridor.dispatch.R.string.previouslyTimeoutSubTitle;
    public static final int previouslyTimeoutTitle = com.cyridor.dispatch.R.string.previouslyTimeoutTitle;
    public static final int productWithoutDescriptionBody = com.cyridor.dispatch.R.string.productWithoutDescriptionBody;
    public static final int productWithoutDescriptionTitle = com.cyridor.dispatch.R.string.productWithoutDescriptionTitle;
    public static final int secondPage = com.cyridor.dispatch.R.string.secondPage;
    public static final int scanDescription = com.cyridor.dispatch.R.string.scanDescription;
    public static final int scanInfoDescription = com.cyridor.dispatch.R.string.scanInfoDescription;
    public static final int scanInfoFooter = com.cyridor.dispatch.R.string.scanInfoFooter;
    /**
     * The fields are declared in the order One, Three, Two, but each is read by name. Field order
     * here has no effect on how items appear.
     */
    public static final int scanInfoItemOne = com.cyridor.dispatch.R.string.scanInfoItemOne;
    public static final int scanInfoItemThree = com.cyridor.dispatch.R.string.scanInfoItemThree;
    public static final int scanInfoItemTwo = com.cyridor.dispatch.R.string.scanInfoItemTwo;
    public static final int scanInfoTitle = com.cyridor.dispatch.R.string.scanInfoTitle;
    public static final int scanTitle = com.cyridor.dispatch.R.string.scanTitle;
    public static final int stepOneSubtitle = com.cyridor.dispatch.R.string.stepOneSubtitle;
    public static final int subtitleDescription = com.cyridor.dispatch.R.string.subtitleDescription;
    public static final int subtitleTitle = com.cyridor.dispatch.R.string.subtitleTitle;
    /**
     * technicalErrorTitle and technicalErrorBody form a title and body pair in the same way as the
     * product and onboarding strings above.
     */
    public static final int technicalErrorBody = com.cyridor.dispatch.R.string.technicalErrorBody;
    public static final int technicalErrorTitle = com.cyridor.dispatch.R.string.technicalErrorTitle;
    /**
     * aapt assigns these id values at each build, and they can differ between builds. Store the
     * field name or the text, not the int, in preferences or a database that a later build reads
     * back.
     */
    public static final int thirdPage = com.cyridor.dispatch.R.string.thirdPage;
    public static final int title = com.cyridor.dispatch.R.string.title;
}
