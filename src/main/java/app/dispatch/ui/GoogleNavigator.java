/*
 * Offers a two-choice dialog, address or coordinates, and starts navigation to the chosen
 * destination through a VIEW intent whose URI begins with provider. showNavigationDialog stores
 * the destination in fields and asks the activity to show the dialog; the activity gets the dialog
 * from createDialog, and the click handler reads the fields at click time. Each started navigation
 * is logged to Firebase Analytics with the provider.
 */
package app.dispatch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import app.dispatch3.GeoPoint;
import app.serialize.CrashReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.dispatch.R;

public class GoogleNavigator implements ActivityHost.NavigationDialogFactory {
    /**
     * Prefix of every navigation URI, also sent as the analytics Provider parameter.
     */
    public String provider = "google.navigation";
    GeoPoint job;
    String address;

    /**
     * Any exception from parsing or starting the intent, such as no app handling the URI, is
     * printed and reported rather than thrown, so the click handler does not throw from here.
     */
    private void launchAddressNavigation(Context context, String address) {
        try {
            Uri uri = Uri.parse(provider + "" + Uri.encode(address));

            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.logException(ex);
        }
    }

    @Override
    public Dialog createDialog(final Context context, int id) {
        Resources resources = context.getResources();

        CharSequence[] items = {
                resources.getString(R.string.Address),
                resources.getString(R.string.Coordinates)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.Navigate_to);
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        GeoPoint p = job;

                        // Index 0 needs a non-null address and index 1 a point with coordinates;
                        // if the selected choice lacks its data, the click does nothing and
                        // nothing is logged.
                        if (item == 0 ? address != null : (p != null) && (p.hasCoordinates())) {
                            if (item == 0) {
                                launchAddressNavigation(context, address);
                            } else {
                                launchCoordinatesNavigation(context, job);
                            }
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putString("Provider", provider);
                            mFirebaseAnalytics.logEvent("navigation_start", bundle);
                        }
                    }
                });

        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void showNavigationDialog(Activity parentActivity, GeoPoint destinationPoint, String destinationAddress, int dialogId) {
        // The fields must be set before showDialog, because the activity may reuse a dialog built
        // earlier and its listener reads the current values when an item is clicked.
        job = destinationPoint;
        address = destinationAddress;
        parentActivity.showDialog(dialogId);
    }

    public void launchCoordinatesNavigation(Context context, GeoPoint point) {
        try {
            Uri uri = Uri.parse(provider + "" +
                    String.format(null, "",
                            new Object[]{
                                    Double.valueOf(point.lat),
                                    Double.valueOf(point.lon)
                            }));
            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.logException(ex);
        }
    }
}
