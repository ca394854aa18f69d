package com.fenvevo.base.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.R;
import com.fenvevo.base.common.config.ConfigProvider;

import java.util.List;

import javax.inject.Inject;

/**
 * Helper class to make OS related calls (open email, open SMS etc.)
 * It also should be used for sharing and copying text.
 *
 */
public class OSUtils {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private final Context mContext;
    private final ConfigProvider mConfigProvider;

    public Intent getActionShareIntent(String message) {
        return getBaseShareIntent(message, null);
    }

    public Intent getActionShareIntent(String message, Uri imageUri) {
        return getBaseShareIntent(message, imageUri);
    }

    private Intent getBaseShareIntent(String message, Uri imageUri) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // NEW_TASK lets the returned intent also be started from a non-Activity context.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        // With an image, the type becomes image/png, replacing text/plain, and the text stays only
        // as an extra.
        if (imageUri != null) {
            sendIntent.setType("image/png");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
            // The read grant covers URIs in data and ClipData, not plain extras. So the stream URI
            // is mirrored here, or the receiver cannot open it.
            sendIntent.setClipData(ClipData.newRawUri("", imageUri));
        }
        return sendIntent;
    }

    private Intent getShareIntent(String packageName, String message) {
        Intent sendIntent = getBaseShareIntent(message, null);
        sendIntent.setPackage(packageName);
        return sendIntent;
    }

    private Intent getShareIntent(String packageName, String message, Uri imageUri) {
        Intent sendIntent = getBaseShareIntent(message, imageUri);
        sendIntent.setPackage(packageName);
        return sendIntent;
    }

    public void shareTo(Activity activity, String packageName, String text, Uri imageUri) {
        // Check whether the target package can receive the share.
        if (canShareTo(packageName)) {
            try {
                activity.startActivity(getShareIntent(packageName, text, imageUri));
            } catch (Exception e) {
                Log.e("Failed to share to package: " + packageName);
            }
        } else {
            Log.e("Cant share to package: " + packageName);
        }
    }

    public void shareToWithResult(Activity activity, int requestCode, String packageName, String text) {
        shareToWithResult(activity, requestCode, packageName, text, null);
    }

    public void shareToWithResult(Activity activity, int requestCode, String packageName, String text, Uri imageUri) {
        // Check whether the target package can receive the share.
        if (canShareTo(packageName)) {
            try {
                activity.startActivityForResult(getShareIntent(packageName, text, imageUri), requestCode);
            } catch (Exception e) {
                Log.e("Failed to share to package: " + packageName);
            }
        } else {
            Log.e("Cant share to package: " + packageName);
        }

    }

    /**
     * @param packageName of target intent.
     * @return true, if package is enabled and a suitable app present in the device.
     */
    public boolean canShareTo(String packageName) {
        // Only the package and the text/plain type drive resolution, so an empty message is enough
        // for the probe. The image/png variant is not what gets checked.
        return isPackageEnabled(packageName) &&
            getShareIntent(packageName, "").resolveActivity(mContext.getPackageManager()) != null;
    }

    /**
     * @return true if an email contact picker is found and the device is not made by Sony or HTC.
     */
    public boolean isContactPickerAvailable() {
        // Register builds always report no picker, before any intent lookup.
        if (mConfigProvider.isRegisterApp()) {
            return false;
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
            ContactsContract.CommonDataKinds.Email.CONTENT_URI);

        PackageManager manager = mContext.getPackageManager();

        if (manager.resolveActivity(pickIntent, 0) == null) {
            return false;
        }

        // equals() is case-sensitive, so only the exact strings "Sony" and "HTC" are excluded.
        String manufacturer = Build.MANUFACTURER;
        return !manufacturer.equals("Sony") && !manufacturer.equals("HTC");
    }

    /**
     * @return true if the given package is enabled.
     */
    public boolean isPackageEnabled(String packageName) {
        try {
            return mContext.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("package name not found: " + packageName);
            return false;
        } catch (RuntimeException e) {
            Log.e("PackageManager failed to get the package info", e);
            if (mConfigProvider.isInternalBuild()) {
                throw e;
            }
            return false;
        }
    }

    @Inject
    public OSUtils(Context context, ConfigProvider configProvider) {
        mContext = context;
        mConfigProvider = configProvider;
    }

    /**
     * @param value a string value to be copied to the clipboard.
     * @return true, if success.
     */
    public boolean copyToClipboard(String value) {
        ClipboardManager clipboard = (ClipboardManager)
            mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", value);
        // Throwable is caught, so a null clipboard service or a setPrimaryClip failure both return
        // false instead of crashing.
        try {
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Throwable t) {
            Log.e("There was an error copying to clipboard: " + t.toString());
            return false;
        }
    }

    public void openSmsClientForUri(Activity caller, Uri uri) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // The chooser makes the user pick an app every time. Any failure shows a toast rather
            // than propagating.
            Intent chooserIntent = Intent.createChooser(sendIntent,
                caller.getString(R.string.sumup_intent_send_sms_title));
            caller.startActivity(chooserIntent);
        } catch (Exception e) {
            Log.e("There was an error while trying to open SMS app for uri: " + uri + ". Details: " + e.toString());
            Toast.makeText(caller, R.string.sumup_sms_error_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * UI helper to open email client for a given URI. Starts an intent chooser for the user to choose email client and shows a toast if something goes wrong.
     *
     * @param caller The activity to start the intent with.
     * @param uri    The URI with the mailto schema to be opened.
     */
    public void openEmailClientForUri(Activity caller, Uri uri) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // As with SMS, startActivity errors, including no matching app, end in the toast.
            Intent chooserIntent = Intent.createChooser(sendIntent,
                caller.getString(R.string.sumup_intent_send_email_title));
            caller.startActivity(chooserIntent);
        } catch (Exception e) {
            Log.e("There was an error while trying to open email app for uri: " + uri + ". Details: " + e.toString());
            Toast.makeText(caller, R.string.sumup_error_cannot_send_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param intent the intent to be run
     * @return true if it is supported
     */
    public boolean isIntentTypeSupported(Intent intent) {
        PackageManager manager = mContext.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the set an
        // implicit startActivity would reach.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    public void setComponentsState(Context context, int newState, Class<?>... classes) {
        PackageManager packageManager = context.getPackageManager();
        for (Class<?> clazz : classes) {
            ComponentName componentName = new ComponentName(context, clazz);
            // DONT_KILL_APP keeps the process running while each component's state changes.
            // Components are handled in the given order.
            packageManager.setComponentEnabledSetting(componentName,
                newState, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Solution to determine if the app is installed as a store version or not
     */
    public boolean isStoreVersion() {
        String installer;
        try {
            installer = mContext.getPackageManager()
                .getInstallerPackageName(mContext.getPackageName());
        } catch (Throwable e) {
            Log.e("Exception getting installer package name: ", e);
            return false;
        }
        // A null or empty installer name means no recorded installer, which counts as not a store
        // install.
        return !TextUtils.isEmpty(installer);
    }
}
