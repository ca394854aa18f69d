package cardreader;

/**
 * Ids of the card reader strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class CardReaderStrings {
    public static final int contactlessStatus = com.cyridor.dispatch.R.string.contactlessStatus;
}
