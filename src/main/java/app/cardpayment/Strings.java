/*
 * Joins two strings by appending rest after start.
 */
package app.cardpayment;

public final class Strings {

    public static String concat(String start, String rest) {
        return new StringBuilder(start).append(rest).toString();
    }
}
