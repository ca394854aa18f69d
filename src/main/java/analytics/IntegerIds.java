/*
 * Names three literal int ids and one read from the app's generated font ids.
 */
package analytics;

public final class IntegerIds {
    public static final int integerIdA = 2131296272;
    public static final int integerIdB = 2131296273;
    public static final int integerIdC = 2131296275;
    public static final int textFieldFont = com.cyridor.dispatch.R.font.text_field_font;
}
