/*
 * Holds a fare as separate major and minor unit counts and renders it as text to be spoken, with
 * the minor part read digit by digit.
 */
package app.speech;

import android.content.Context;

import com.cyridor.dispatch.R;

import java.util.Locale;

public class Fare {
    private final int major;
    private final int minor;

    public Fare(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * Pads the minor value to at least two digits and puts a space between the digits, so 5 gives
     * "0 5" and 123 gives "1 2 3".
     */
    protected String spacedDigits() {
        return String.format(Locale.ROOT, "%02d", getMinor()).replaceAll("(.)", "$1 ").trim();
    }

    public int getMajor() {
        return major;
    }

    /**
     * Three cases. Minor 0 gives "3 unit" for major 3. Major 0 gives a leading 0, then the Point
     * string, then the spaced digits. Otherwise the major count comes first, then Point, spaced
     * digits and the unit name.
     */
    public String formatFare(CurrencyUnit currencyUnit, Context context) {
        if (getMinor() == 0) {
            return String.format(Locale.ROOT, "%d %s", getMajor(), currencyUnit.getUnitName());
        } else if (getMajor() == 0) {
            return String.format(Locale.ROOT, "0 %s %s %s", context.getString(R.string.Point), spacedDigits(), currencyUnit.getUnitName());
        } else {
            return String.format(Locale.ROOT, "%d %s %s %s", getMajor(), context.getString(R.string.Point), spacedDigits(), currencyUnit.getUnitName());
        }
    }
}
