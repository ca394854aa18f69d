package asn1;

/**
 * Ids of the strings the reader update reports, under the names it uses. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Tags {
    public static final int updateError = com.cyridor.dispatch.R.string.updateError;
}
