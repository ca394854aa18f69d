package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links outside the SDK's screens.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** Opens the link in the browser; nothing happens when no app takes it. */
    public static void openUrl(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
