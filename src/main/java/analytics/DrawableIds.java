/*
 * Names int ids as static final fields: four fixed literals, then names whose values come from the
 * app's generated R class. All of those come from its drawable ids except appBarStateListAnimator,
 * which reads an animator id. Literal-initialized fields are constant variables, so other classes
 * copy the numbers in at compile time and must be recompiled after any change.
 */
package analytics;

public final class DrawableIds {
    public static final int drawableIdA = 2130837504;
    /**
     * B, C and D hold consecutive values, 2130837539 to 2130837541, well above A.
     */
    public static final int drawableIdB = 2130837539;
    public static final int drawableIdC = 2130837540;
    public static final int drawableIdD = 2130837541;

    /** Names read by the code that have no literal id above: the app's generated ids. */
    public static final int appBarStateListAnimator = com.cyridor.dispatch.R.animator.app_bar_state_list_animator;
    public static final int iconError = com.cyridor.dispatch.R.drawable.icon_error;
    public static final int iconInfo = com.cyridor.dispatch.R.drawable.icon_info;
    public static final int iconSuccess = com.cyridor.dispatch.R.drawable.icon_success;
    public static final int iconWarning = com.cyridor.dispatch.R.drawable.icon_warning;
    public static final int messageBackgroundDefault = com.cyridor.dispatch.R.drawable.message_background_default;
    public static final int messageBackgroundError = com.cyridor.dispatch.R.drawable.message_background_error;
    public static final int messageBackgroundInfo = com.cyridor.dispatch.R.drawable.message_background_info;
    public static final int messageBackgroundSuccess = com.cyridor.dispatch.R.drawable.message_background_success;
    public static final int messageBackgroundWarning = com.cyridor.dispatch.R.drawable.message_background_warning;
}
