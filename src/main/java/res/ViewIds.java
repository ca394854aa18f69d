/*
 * Gives screen code the app's R.id values under res.ViewIds, one public constant per id resource,
 * each named exactly as the resource. Every right-hand side is a direct field reference, so
 * removing or renaming an id in the layouts makes this class fail to compile rather than fail at
 * run time.
 */
package res;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ViewIds {
    public static final int B = com.cyridor.dispatch.R.id.B;
    public static final int C = com.cyridor.dispatch.R.id.C;
    public static final int D = com.cyridor.dispatch.R.id.D;
    public static final int J = com.cyridor.dispatch.R.id.J;
    public static final int S = com.cyridor.dispatch.R.id.S;
    public static final int U = com.cyridor.dispatch.R.id.U;
    public static final int accept_button = com.cyridor.dispatch.R.id.accept_button;
    public static final int accessibility_button = com.cyridor.dispatch.R.id.accessibility_button;
    public static final int accessibility_info = com.cyridor.dispatch.R.id.accessibility_info;
    public static final int c = com.cyridor.dispatch.R.id.c;
    public static final int cancel_button = com.cyridor.dispatch.R.id.cancel_button;
    public static final int d = com.cyridor.dispatch.R.id.d;
    public static final int decline_button = com.cyridor.dispatch.R.id.decline_button;
    public static final int e = com.cyridor.dispatch.R.id.e;
    public static final int errorText = com.cyridor.dispatch.R.id.errorText;
    /**
     * A view lookup with any id here returns null when the inflated layout has no view declaring
     * that id.
     */
    public static final int fragmentContainer = com.cyridor.dispatch.R.id.fragmentContainer;
    public static final int helper_view = com.cyridor.dispatch.R.id.helper_view;
    public static final int high_contrast_button = com.cyridor.dispatch.R.id.high_contrast_button;
    public static final int i = com.cyridor.dispatch.R.id.i;
    public static final int k = com.cyridor.dispatch.R.id.k;
    public static final int keyPadView = com.cyridor.dispatch.R.id.keyPadView;
    public static final int originalAmountText = com.cyridor.dispatch.R.id.originalAmountText;
    public static final int payButton = com.cyridor.dispatch.R.id.payButton;
    public static final int percentages_grid = com.cyridor.dispatch.R.id.percentages_grid;
    /**
     * presentationArea and presentation_area are two separate resources with different ids.
     * findViewById with one does not find a view declared with the other, so use the spelling the
     * inflated layout declares.
     */
    public static final int presentationArea = com.cyridor.dispatch.R.id.presentationArea;
    public static final int presentation_area = com.cyridor.dispatch.R.id.presentation_area;
    public static final int preset_percentage_amount = com.cyridor.dispatch.R.id.preset_percentage_amount;
    public static final int preset_percentage_label = com.cyridor.dispatch.R.id.preset_percentage_label;
    public static final int skipButton = com.cyridor.dispatch.R.id.skipButton;
    public static final int spoken_content_button = com.cyridor.dispatch.R.id.spoken_content_button;
    public static final int tipping_title = com.cyridor.dispatch.R.id.tipping_title;
    /**
     * toolbar reads the same R.id.toolbar as resources.IdResources.toolbar, so the two constants
     * are always equal and interchangeable.
     */
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
    /**
     * The same holds for totalAmountComponent and total_amount_component: they are distinct ids,
     * not aliases.
     */
    public static final int totalAmountComponent = com.cyridor.dispatch.R.id.totalAmountComponent;
    public static final int total_amount_component = com.cyridor.dispatch.R.id.total_amount_component;
}
