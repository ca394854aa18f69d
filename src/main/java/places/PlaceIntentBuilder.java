/*
 * Builds an intent addressed to the Google Play services package for the given action. Before
 * returning it, it adds the calling activity's primary theme colors and checks that Play services
 * is available.
 */
package places;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlaceIntentBuilder {
    protected final Intent intent;

    public PlaceIntentBuilder(String string) {
        this.intent = new Intent(string);
        this.intent.setPackage("com.google.android.gms");
    }

    protected Intent buildIntent(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        Resources.Theme theme = activity.getTheme();
        TypedValue typedValue = new TypedValue();
        TypedValue typedValue2 = new TypedValue();
        // A color is copied only when the theme resolves the attribute and the extra is absent, so
        // a value the caller set earlier wins.
        if (theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true) && !this.intent.hasExtra("primary_color")) {
            this.intent.putExtra("primary_color", typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.colorPrimaryDark, typedValue2, true) && !this.intent.hasExtra("primary_color_dark")) {
            this.intent.putExtra("primary_color_dark", typedValue2.data);
        }
        // When the check fails, one of the two declared exceptions is thrown, and the color extras
        // already added stay on the intent.
        GoogleApiAvailability.getInstance().verifyGooglePlayServicesIsAvailable(activity, 12451000);
        return this.intent;
    }
}
