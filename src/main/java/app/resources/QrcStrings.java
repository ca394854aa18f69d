/*
 * Gives fixed names to the string resource ids the QR-code payment screens use. Each constant only
 * copies the generated R.string id. Renaming or removing a resource therefore breaks compilation
 * here, not in the screens. The resources mix camelCase names with qrc_-prefixed ones, so a
 * constant's name does not always match its resource name.
 */
package app.resources;

import com.cyridor.dispatch.R;

/**
 * Ids of the strings the QR-code payment screens read, under the names they use. Each is the id
 * aapt generates for the resource in src/main/res.
 */
public final class QrcStrings {
    public static final int CANCELLED_TITLE = R.string.cancelledTitle;
    public static final int CANCELLED_BY_CUSTOMER_BODY = R.string.cancelledByCustomerBody;
    public static final int NO_INTERNET_CONNECTION_TITLE = R.string.noInternetConnectionTitle;
    public static final int NO_INTERNET_CONNECTION_SUB_TITLE = R.string.noInternetConnectionSubTitle;
    public static final int PRODUCT_WITHOUT_DESCRIPTION_TITLE = R.string.productWithoutDescriptionTitle;
    public static final int PRODUCT_WITHOUT_DESCRIPTION_BODY = R.string.productWithoutDescriptionBody;
    public static final int PREVIOUSLY_TIMEOUT_TITLE = R.string.previouslyTimeoutTitle;
    public static final int PREVIOUSLY_TIMEOUT_BODY = R.string.previouslyTimeoutBody;
    public static final int LOCATION_FETCHING_TITLE = R.string.locationFetchingTitle;
    public static final int TECHNICAL_ERROR_TITLE = R.string.technicalErrorTitle;
    public static final int TECHNICAL_ERROR_BODY = R.string.technicalErrorBody;
    public static final int ONBOARDING_NOT_COMPLETED_TITLE = R.string.onboardingNotCompletedTitle;
    public static final int ONBOARDING_NOT_COMPLETED_BODY = R.string.onboardingNotCompletedBody;
    public static final int DISMISS_BUTTON = R.string.qrc_dismiss;
    public static final int PAYMENT_READY = R.string.paymentReadyTitle;
    /**
     * LAYOUT_1 to LAYOUT_3 point, in that order, at the authorizing title, the authorizing
     * subtitle and the scanned title strings.
     */
    public static final int LAYOUT_1 = R.string.qrc_authorizing_title;
    public static final int LAYOUT_2 = R.string.qrc_authorizing_subtitle;
    public static final int LAYOUT_3 = R.string.qrc_scanned_title;
    /**
     * TITLE and INFO_ITEM_ONE are the same resources that QrcTexts.create reads directly through
     * R.string. Changing one side leaves the other unchanged.
     */
    public static final int TITLE = R.string.qrc_info_header;
    public static final int INFO_TITLE = R.string.scanInfoTitle;
    public static final int INFO_ITEM_ONE = R.string.qrc_info_item_one;
    public static final int INFO_ITEM_TWO = R.string.scanInfoItemTwo;
    public static final int INFO_ITEM_THREE = R.string.scanInfoItemThree;

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private QrcStrings() {
    }
}
