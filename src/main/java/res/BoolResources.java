package res;

/**
 * Ids of the flags these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class BoolResources {
    public static final int defaultActivationFlow = com.cyridor.dispatch.R.bool.defaultActivationFlow;
}
