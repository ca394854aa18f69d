package cardreader;

/**
 * Ids of the plurals these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class PluralIds {
    public static final int readersCount = com.cyridor.dispatch.R.plurals.readersCount;
}
