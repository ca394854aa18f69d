package qrc;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Dimens {
    public static final int bottom_sheet_peek_height = com.cyridor.dispatch.R.dimen.bottom_sheet_peek_height;
}
