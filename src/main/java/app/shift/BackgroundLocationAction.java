/*
 * Decides what the start-shift menu button does. On Android 10 (API 29) and later it first checks
 * that background location is granted; otherwise it goes straight to the new-shift screen. When
 * the permission is missing, it either requests it through EasyPermissions with request code 420,
 * or shows a rationale dialog whose dismissal opens the app's settings page.
 * MainMenuFragment.onRequestPermissionsResult turns a granted 420 result into the same screen
 * change. Both missing-permission paths return without opening the shift screen.
 */
package app.shift;

import android.app.AlertDialog;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.activity.MainActivity;

import pub.devrel.easypermissions.EasyPermissions;

class BackgroundLocationAction implements MainMenuFragment.MenuAction
{
    final MainMenuFragment fragment;

    BackgroundLocationAction( MainMenuFragment fragment )
    {
        this.fragment=fragment;
    }

    @Override
    public void perform()
    {
        MainActivity activity=(MainActivity) fragment.getActivity();

        if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q )
        {
            if ( !EasyPermissions.hasPermissions(fragment.getContext(), android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) )
            {
                if ( ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) ) {
                    EasyPermissions.requestPermissions(fragment,
                            fragment.driverApp.getString(R.string._app_permissions_rationale_location),
                            420,
                            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    return;
                }
                else {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setMessage(fragment.driverApp.getString(R.string._app_permissions_rationale_location))
                            .setPositiveButton(R.string.ok, new NoOpClickListener(this))
                            .setOnDismissListener(new AppSettingsOnDismissListener(this, activity)).show();
                    return;
                }
            }
        }
        // Reached below API 29, where ACCESS_BACKGROUND_LOCATION does not exist as a separate
        // grant, or once the permission is held.
        activity.replaceFragmentWithBackStack( R.id.fragment_container,
                ShiftFragment.newInstance(), "NewShiftFragment");
    }
}
