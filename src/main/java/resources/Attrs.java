package resources;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Attrs {
    public static final int state_error = com.cyridor.dispatch.R.attr.state_error;
}
