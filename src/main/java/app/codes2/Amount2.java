/*
 * Holds a money value as a whole number of cents. It is read either from plain cents or from a
 * dotted units string, and it prints back as units with two decimal places.
 */
package app.codes2;

import java.util.Locale;

public final class Amount2 {
    private final int cents;

    public Amount2(final int cents) {
        this.cents = cents;
    }

    /**
     * With decimals, "12.5" gives 1200 plus "50", so 1250 cents, and digits past the second are
     * dropped. Without decimals the text is taken as cents directly. Bad numbers throw
     * NumberFormatException, which is an IllegalArgumentException.
     */
    public static Amount2 parse(final String input, final boolean hasDecimals) {
        if (hasDecimals) {
            final String[] parts = input.split("\\.");
            int cents = Integer.parseInt(parts[0]) * 100;

            if (parts.length > 1) {
                final String decimals = parts[1];
                cents += Integer.parseInt((decimals + "0").substring(0, 2));
            }

            return new Amount2(cents);
        }
        else {
            return new Amount2(Integer.parseInt(input));
        }
    }

    public int getCents() {
        return cents;
    }

    @Override
    public String toString() {
        // The sign is printed on its own and both parts use abs, so -5 cents shows as "-0.05".
        final int cents = Math.abs(this.cents % 100);

        return String.format(
                Locale.ROOT,
                "%s%d.%02d",
                this.cents < 0 ? "-" : "",
                Math.abs(this.cents / 100),
                cents
        );
    }
}
