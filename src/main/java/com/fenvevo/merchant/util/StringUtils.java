package com.fenvevo.merchant.util;

/**
 * Text helpers of the SDK's forms.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The text, or the alternative when the text is null or empty. */
    public static String getAltString(String text, String alternative) {
        return text == null || text.isEmpty() ? alternative : text;
    }

    /** The text without any whitespace; null stays null. */
    public static String removeWhiteSpaces(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }
}
