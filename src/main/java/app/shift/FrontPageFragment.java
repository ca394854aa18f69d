/*
 * Start screen that shows the device id and app version and only allows sign-in once the runtime
 * permissions are granted. The required list is built once, at class load, from the SDK level and
 * a build flag. If every permission is already granted, the sign-in button opens the sign-in
 * fragment; otherwise an explanation popup comes first, and its OK result triggers the
 * EasyPermissions request. The request result records which permissions were denied, which decides
 * whether a blocking layout with an app-settings button replaces the sign-in button. If all
 * permissions are granted by then, sign-in opens at once.
 */
package app.shift;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.build.BuildFlags;
import app.jobs.SessionManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BasicMessagePopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FrontPageFragment extends Fragment implements SessionManager.SessionListener {

    private DriverApp app;
    private Button signInButton;
    private TextView deviceIdText;
    private TextView versionText;
    private LinearLayout blockingPermissionsLayout;
    private Button appPermissionsButton;

    /**
     * Filled by the static block below from SDK_INT.
     */
    static final String[] REQUIRED_PERMISSIONS ;

    static {
        String[] base = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
        };
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(base));

        int v = android.os.Build.VERSION.SDK_INT;
        // API 31 and later add Bluetooth connect and scan; below 33 storage writing is required,
        // and from 33 notification posting instead. On API 34 that gives the three base
        // permissions plus two Bluetooth permissions and POST_NOTIFICATIONS, six in all, with
        // SEND_SMS added as a seventh when the flag is set.
        if (v >= 31) {
            permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(android.Manifest.permission.BLUETOOTH_SCAN);
        }
        if (v < 33) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (v >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (BuildFlags.SMS_ENABLED) {
            permissions.add(Manifest.permission.SEND_SMS);
        }
        REQUIRED_PERMISSIONS = permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Requires the host to be MainActivity; sign-in goes on the back stack, so back returns to
     * this screen.
     */
    private void goToSignIn() {
        ((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container, SignInFragment.newInstance(), "SignInFragment");
    }

    public static FrontPageFragment newInstance() {
        return new FrontPageFragment();
    }

    /**
     * Returns early while the views do not exist yet.
     */
    private void updatePermissionViews() {
        if (blockingPermissionsLayout == null || signInButton == null) {
            return;
        }
        // The blocking layout shows only when a permission is missing, the last result denied at
        // least one, and EasyPermissions reports one of those denied as permanent; every other
        // case shows sign-in. An empty denied set, as before any request, always shows sign-in.
        if (EasyPermissions.hasPermissions(getContext(), REQUIRED_PERMISSIONS) || denied_perm.isEmpty() || !EasyPermissions.somePermissionPermanentlyDenied(this, new ArrayList(denied_perm))) {
            blockingPermissionsLayout.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        } else {
            blockingPermissionsLayout.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
        }
    }

    /**
     * Request code used both for the explanation popup launch and for checking its result.
     */
    int permissionRequestCode = 1001;

    /**
     * Shows a popup with the background location message and button texts; the system permission
     * request follows from onActivityResult.
     */
    void requestBackgroundLocation(){
        Intent intent = new Intent(app.getApplicationContext(), DriverApp.resolveAlias(BasicMessagePopupActivity.class));
        intent.putExtra("msgtext", app.getString(R.string._background_location_info_new));
        intent.putExtra("btntext", app.getString(R.string._background_location_continue));
        startActivityForResult(intent, permissionRequestCode);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == permissionRequestCode){
            switch (resultCode){
                // Only RESULT_OK continues on to the permission request; any other popup result
                // leaves the screen as it is.
                case Activity.RESULT_OK:
                    List<String> permissionList = new ArrayList();
                    permissionList.addAll(Arrays.asList(REQUIRED_PERMISSIONS));
                    // Background location is added to this request on API 29 only.
                    if (android.os.Build.VERSION.SDK_INT == 29){
                        permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                    String[] pl = permissionList.toArray(new String[permissionList.size()]);
                    // Uses request code 1; onRequestPermissionsResult does not check the code, so
                    // any result updates the denied set.
                    EasyPermissions.requestPermissions(this, app.getString(R.string._app_permissions_rationale),1, pl);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) getActivity().getApplication();
        // Registered for session events until onDestroy; onEvent ignores every event.
        app.getSessionManager().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_front_page, container, false);
        signInButton = (Button)rootView.findViewById(R.id.fragment_front_page_button_sign_in);
        deviceIdText = (TextView)rootView.findViewById(R.id.fragment_front_page_text_view_device_id);
        versionText = (TextView)rootView.findViewById(R.id.fragment_front_page_text_view_version);
        blockingPermissionsLayout = (LinearLayout)rootView.findViewById(R.id.fragment_front_page_blocking_permissions);
        appPermissionsButton = (Button)rootView.findViewById(R.id.fragment_front_page_button_app_permissions);

        // Stays hidden until updatePermissionViews decides at the end of view creation.
        blockingPermissionsLayout.setVisibility(View.GONE);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permissions are missing, the button leads to the explanation popup rather
                // than a direct system request.
                if (EasyPermissions.hasPermissions(getContext(), REQUIRED_PERMISSIONS)) {
                    goToSignIn();
                } else {
                    requestBackgroundLocation();
                }
            }
        });

        appPermissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system settings page, where permanently denied permissions can
                // be granted; onResume re-checks them on return.
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getContext().getPackageName(), null)), 2);
            }
        });

        // The device id line appears only when the session manager has an id.
        String deviceId = app.getSessionManager().getDeviceId();
        if (deviceId != null) {
            deviceIdText.setText(getResources().getString(R.string.Device_ID) + " " + deviceId);
            deviceIdText.setVisibility(View.VISIBLE);
        } else {
            deviceIdText.setVisibility(View.GONE);
        }



        // The version name is read from the package manager; if the lookup of the app's own
        // package fails, the line is hidden.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionText.setText("v" + pInfo.versionName);
            versionText.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setVisibility(View.GONE);
            e.printStackTrace();
        }


        updatePermissionViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        app.getSessionManager().removeListener(this);
        super.onDestroy();
    }

    /**
     * Holds only the permissions denied in the latest request result; it is cleared each time a
     * result arrives.
     */
    HashSet<String> denied_perm = new HashSet<String>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        denied_perm.clear();

        // Pairs each permission with its grant result by index.
        for (int i = 0;i<permissions.length;i++){
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                denied_perm.add(permissions[i]);
        }

        updatePermissionViews();

        // When every permission is granted, sign-in opens without another tap.
        if (EasyPermissions.hasPermissions(getContext(), REQUIRED_PERMISSIONS)) {
            goToSignIn();
        }
    }

    @Override
    public void onEvent(int event, Object data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks permissions on each resume, for example after returning from the settings
        // page.
        updatePermissionViews();
    }
}
