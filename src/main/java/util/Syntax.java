package util;

import app.protocol2.Token;

/**
 * The text syntax of the meter link's command lines: words separated by single spaces, as the
 * meter side splits them (see AutometricsAm32Connection.onLine). Tokens are written by their
 * value, other words as they are.
 */
public final class Syntax {

    private Syntax() {
    }

    /**
     * The words of a line; a blank line has none.
     */
    public static String[] split(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return new String[0];
        }
        return trimmed.split(" +");
    }

    /**
     * Writes each token by its value (a Token) or its text (anything else), separated by spaces.
     */
    public static String formatTokens(Object... tokens) {
        StringBuilder out = new StringBuilder();
        for (Object token : tokens) {
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(token instanceof Token ? ((Token) token).getValue() : String.valueOf(token));
        }
        return out.toString();
    }

    public static String formatStrings(String... strings) {
        return String.join(" ", strings);
    }
}
