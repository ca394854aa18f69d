/*
 * Each test drives one formatter against the app's resource strings: TimeFormats once a
 * ResourceTimeFormatter is installed as its text provider, JobStateStrings after its table is
 * initialised, and FareFormatter with the test context.
 */
package app.dispatch.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import app.throttle.TimeFormats;

import com.cyridor.common.data.job.fare.FareQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Unit labels, job state names and fare descriptions come from the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchUiStringsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void durationsUseTheResourceUnitLabels() {
        // The text provider is set through a static call on TimeFormats, so it must be in place
        // before any formatting call.
        TimeFormats.setTextProvider(new ResourceTimeFormatter(context.getResources()));
        assertEquals("1 hour 5 minutes", TimeFormats.formatDurationText(3900));
        assertEquals("2 hours", TimeFormats.formatDurationText(7200));
        // 30 seconds rounds down to no minutes and still uses the singular label; 3900 s gives 1
        // hour 5 minutes, and 7200 s drops the zero minutes.
        assertEquals("0 minute", TimeFormats.formatDurationText(30));
        assertEquals("ASAP", TimeFormats.formatTimestamp(0));
    }

    @Test
    public void jobStatesMapToTheirNamesAndUnknownIsInactive() {
        JobStateStrings.initStateStrings();
        assertEquals("Passenger on board", context.getString(JobStateStrings.getStateString(3)));
        // An unknown state code such as 42 maps to Inactive.
        assertEquals("Inactive", context.getString(JobStateStrings.getStateString(42)));
    }

    @Test
    public void fareDescriptionMarksApproximatePrices() {
        FareQuote quote = new FareQuote();
        quote.type = FareQuote.TYPE_FIXED;
        quote.currency = "EUR";
        quote.price = 12.5F;
        assertEquals("Flat rate: EUR 12.5", FareFormatter.describeFare(quote, context));

        quote.type = FareQuote.TYPE_APPROXIMATE;
        assertEquals("Taximeter: EUR ~12.5", FareFormatter.describeFare(quote, context));

        // With no currency and a zero price, only the fare type's label remains.
        quote.currency = null;
        quote.price = 0F;
        assertEquals("Taximeter", FareFormatter.describeFare(quote, context));
    }
}
