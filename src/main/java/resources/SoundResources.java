package resources;

/**
 * Ids of the sounds these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class SoundResources {
    public static final int TRANSACTION_CANCELLED = com.cyridor.dispatch.R.raw.transaction_cancelled;
    public static final int TRANSACTION_COMPLETE = com.cyridor.dispatch.R.raw.transaction_complete;
}
