package asn1;

/**
 * Ids of the strings the reader configuration sends to the reader, under the names it uses. Each is
 * the id aapt generates for the resource in src/main/res.
 */
public final class TranslationKeys {
    public static final int START_MESSAGE = com.cyridor.dispatch.R.string.reader_configuration_start;
    public static final int GENERIC_ERROR = com.cyridor.dispatch.R.string.reader_configuration_failed;
    public static final int NETWORK_ERROR = com.cyridor.dispatch.R.string.reader_configuration_network_error;
}
