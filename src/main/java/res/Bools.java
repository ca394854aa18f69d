package res;

/**
 * Ids of the flags these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Bools {
    public static final int LOCK_ORIENTATION = com.cyridor.dispatch.R.bool.LOCK_ORIENTATION;
    public static final int lockPortrait = com.cyridor.dispatch.R.bool.lockPortrait;
}
