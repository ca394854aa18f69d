package resources;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Dimens {
    public static final int switch_height = com.cyridor.dispatch.R.dimen.switch_height;
    public static final int switch_width = com.cyridor.dispatch.R.dimen.switch_width;
}
