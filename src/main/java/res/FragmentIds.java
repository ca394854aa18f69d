package res;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class FragmentIds {
    public static final int FRAGMENT_CONTAINER = com.cyridor.dispatch.R.id.FRAGMENT_CONTAINER;
}
