/*
 * Downloads an APK from a URL on one background thread, writes it to a fixed file in a download
 * folder on external storage, and opens it with the system package installer only when its signing
 * certificates match the running app's. startUpdate is the only entry point. It starts a new
 * worker only when none exists or the last one has finished, so calls made while a download is
 * running are dropped, not queued. An I/O or package-lookup failure ends that attempt; it is
 * printed and not retried.
 */
package appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkUpdater {

    /**
     * The one worker shared by all callers; startUpdate reads it and replaces it only once the
     * previous thread is no longer alive.
     */
    static Thread worker;

    public static void startUpdate(Context context, String url) {
        if (worker == null || !worker.isAlive()) {
            ApkDownloadTask t = new ApkDownloadTask(context, url);
            worker = new Thread(t, "apk-update");
            worker.start();
        }
    }

    private static class ApkDownloadTask implements Runnable {
        public String url;
        Context context;

        /**
         * Each task builds its own HTTP client, so no connection state is shared between update
         * attempts.
         */
        DefaultHttpClient client = new DefaultHttpClient();

        public ApkDownloadTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        public void download(Context context, String url) {
            try {
                String the_path = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(the_path);
                file.mkdirs();
                File outputFile = new File(file, "dispatch_app.apk");
                // Opening the stream creates or truncates the file before the request is sent, so
                // a failed download leaves an empty or partial file at this path.
                FileOutputStream out = new FileOutputStream(outputFile);

                HttpResponse response;
                try {
                    HttpGet get = new HttpGet(url);
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The response body is streamed straight into the file; the finally block
                    // closes the file even when the request or the write throws.
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
                // The entity is released only after the file is closed.
                response.getEntity().consumeContent();

                // Only a package signed with this app's own certificates goes to the installer.
                PackageManager pm = context.getPackageManager();
                PackageInfo apk = pm.getPackageArchiveInfo(outputFile.getPath(), PackageManager.GET_SIGNATURES);
                Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                // Arrays.equals compares certificate by certificate, so the count and the order of
                // certificates must both match. A null result means the file could not be read as
                // a package; in every failing case the method returns without starting the
                // installer.
                if (apk == null || apk.signatures == null || !Arrays.equals(apk.signatures, own)) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context
                // that is not an Activity, which can be the case for the context this task holds.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_FROM_BACKGROUND);

                // Rebuilds the same path that outputFile points to.
                File dest_file = new File(Environment.getExternalStorageDirectory() + "/download/dispatch_app.apk");

                intent.setDataAndType(Uri.fromFile(dest_file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (IOException | PackageManager.NameNotFoundException e) {
                System.out.print(e);
            }
        }

        @Override
        public void run() {
            download(context, url);
        }
    }
}
