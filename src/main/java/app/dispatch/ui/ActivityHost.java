/*
 * Declares what UI helpers need from the hosting activity: the application object, the activity,
 * and a navigation-dialog factory.
 */
package app.dispatch.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.dispatch3.GeoPoint;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

/**
 * Interface with minimal details about the host activity.
 */
public interface ActivityHost {
    /**
     * The navigators here store the destination in showNavigationDialog, then build the dialog in
     * createDialog.
     */
    interface NavigationDialogFactory {
        Dialog createDialog(Context context, int dialogId);

        void showNavigationDialog(Activity parentActivity, GeoPoint destinationPoint, String destinationAddress, int dialogId);
    }

    DriverApp getDriverApp();

    DriverAppActivity getActivity();
}
