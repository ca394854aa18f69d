/*
 * Turns long amounts stored in thousandths (1000 per whole unit) into decimal strings, and maps
 * currency names to wrappers that add a currency sign. The format methods produce only the number
 * text. A caller gets the final text by passing that text to the AmountFormatter returned by
 * findFormatter.
 */
package app.money;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Converts integer values to string representation. value is a multiple of 1/1000 of original value. ex. 1 SEK = 1000
 */
public class MoneyFormat {
    /**
     * Receives an already formatted number and returns it with the currency sign placed before or
     * after it.
     */
    public interface AmountFormatter {
        public String format(String formatted_amount);
    }

    /**
     * Supported currencies, each with its own amount formatter.
     */
    public enum Currency2 {
        SEK(new AmountFormatter() {
            @Override
            public String format(String formatted_amount) {
                return formatted_amount + " kr";
            }
        }), USD(new AmountFormatter() {
            @Override
            public String format(String formatted_amount) {
                return "$" + formatted_amount;
            }
        }), EUR(new AmountFormatter() {
            @Override
            public String format(String formatted_amount) {
                return formatted_amount + " \u20ac";
            }
        }),
                ;

        private AmountFormatter formatter;

        private Currency2(AmountFormatter formatter) {
            this.formatter = formatter;
        }

        public AmountFormatter getFormatter() {
            return formatter;
        }
    }

    /**
     * These use the default locale's symbols, so the decimal separator may be a comma; the English
     * formatters use a period.
     */
    static DecimalFormat defaultTwo = new DecimalFormat("0.00");
    static DecimalFormat defaultOne = new DecimalFormat("0.0");
    static DecimalFormat englishTwo = new DecimalFormat(
            "0.00",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
    );
    static DecimalFormat englishOne = new DecimalFormat(
            "0.0",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
    );

    /**
     * Decimals appear only when there is a fraction: 1500 gives "1.50" and 2000 gives "2".
     */
    public static String formatOptional(long value) {
        double rval = (value) / 1000.;
        if ((value % 1000) != 0)
            return defaultTwo.format(rval);
        else
            return Integer.toString((int) rval);

    }

    /**
     * The pattern has one zero after the point plus one more per extra decimal, so decimals 3
     * gives "0.000", and any value below 2 gives one decimal. A zero value returns the pattern
     * text itself.
     */
    public static String formatDecimals(long value, int decimals) {
        StringBuilder formatStr = new StringBuilder("0.0");
        for (int i = 1; i < Math.max(1, decimals); ++i) {
            formatStr = formatStr.append("0");
        }
        if (value == 0)
            return formatStr.toString();
        return new DecimalFormat(formatStr.toString()).format(value / 1000.);
    }

    public static String formatTwo(long value) {
        // Zero skips the formatter, so it shows a period even under a comma locale.
        if (value == 0)
            return "0.00";
        return defaultTwo.format(value / 1000.);
    }

    public static String formatTwoEnglish(long value) {
        if (value == 0)
            return "0.00";
        return englishTwo.format(value / 1000.);
    }

    /**
     * Names match enum constants ignoring case, so "usd" finds USD; an unknown name returns null.
     */
    public static AmountFormatter findFormatter(String name) {
        Currency2[] values = Currency2.values();
        for (Currency2 value : values) {
            if (value.name().equalsIgnoreCase(name)) {
                return value.getFormatter();
            }
        }
        return null;
    }
}
