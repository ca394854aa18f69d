/*
 * Builds fare labels from a FareQuote: a localized flat-rate or taxameter word, then the currency
 * and price when they are present.
 */
package app.dispatch.ui;

import android.content.Context;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.dispatch.R;

public class FareFormatter {
    public static String describeFare(FareQuote quote, Context context)
    {
        boolean flatQuote = quote.type == 1;
        String descriptor = "" +
                context.getString(flatQuote ? R.string.flat_rate : R.string.taxameter);

        boolean showCurrency = ((quote.currency != null) &&
                (quote.currency.length() > 0));
        boolean showPrice    = (quote.price > 0.0F);

        // Currency counts only if non-null and non-empty, and price only if positive; with
        // neither, the bare label is returned with no colon.
        if(!showCurrency && !showPrice) {
            return descriptor;
        }

        descriptor += ":";
        if(showCurrency) {
            descriptor += " ";
            descriptor += quote.currency;
        }
        if(showPrice) {
            // A tilde marks a taxameter price as approximate, e.g. currency EUR and price 12.5
            // give "<taxameter>: EUR ~12.5".
            descriptor += flatQuote ? " " : " ~";
            descriptor += quote.price;
        }
        return descriptor;
    }

    public static String formatQuote(FareQuote quote, Context context) {
        return quote.currency + " " + quote.price;
    }
}
