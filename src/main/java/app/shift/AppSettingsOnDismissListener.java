/*
 * Opens the system application-details settings screen for this app's own package whenever the
 * dialog it is attached to is dismissed, whatever closes it. BackgroundLocationAction attaches it
 * to its rationale dialog, so closing that message leads the user to the settings page.
 */
package app.shift;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyridor.driver.app.activity.MainActivity;

class AppSettingsOnDismissListener implements DialogInterface.OnDismissListener
{
    final BackgroundLocationAction outer;
    final MainActivity activity;

    AppSettingsOnDismissListener( BackgroundLocationAction outer, MainActivity activity )
    {
        this.outer =outer;
        this.activity=activity;
    }

    @Override
    public void onDismiss(DialogInterface di)
    {
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
