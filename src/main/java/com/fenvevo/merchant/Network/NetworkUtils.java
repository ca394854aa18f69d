package com.fenvevo.merchant.Network;

import android.os.AsyncTask;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {
    /**
     * Private constructor to prevent instantiations
     */
    private NetworkUtils() {
    }

    /**
     * Download a file from a server
     * @param url Url of the endpoint to call
     */
    public static Response downloadFile(String url) throws IOException {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        return downloadFile(request);
    }

    /**
     * Download a file from a server
     * @param request request to make
     */
    public static Response downloadFile(Request request) throws IOException {
        String.format("Downloading data from %s", request.url().toString());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (CoreState.isProxyMode()) {
            int port = Utils.asInt(StringUtils.getAltString("", "8888"));
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", port)));
        }
        OkHttpClient client = builder.build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        return response;
    }

    /**
     * Class to download async a file without blocking the UI thread.
     * result: the body of the file is available as a string instead of a stream.
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {

        Callback mCallback;  // If the download is finished, the callback is called

        /**
         * Initialize Task
         *
         * @param callback Callback to be called at the end of the download
         */
        public DownloadTask(Callback callback) {
            mCallback = callback;
        }

        /**
         * Called on the Main thread
         */
        @Override
        protected void onCancelled() {
            mCallback.onCancelled();
        }

        /**
         * Start downloading the file on a separate thread
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                Response response = NetworkUtils.downloadFile(urls[0]);
                if (response != null) {
                    return response.body().string();
                }
            } catch (IOException e) {
                Log.e("Error during download: ", e);
            }
            return null;
        }

        /**
         * Called on the Main thread
         */
        @Override
        protected void onPostExecute(String answer) {
            if (answer == null) {
                mCallback.onError();
            } else {
                mCallback.onSuccess(answer);
            }
        }

        /**
         * Callback for the File Downloader class
         */
        public interface Callback {
            // Called if the file was downloaded successfully
            void onSuccess(String answer);

            // Called if the file download produced an error
            void onError();

            // Called if the task is canceled
            void onCancelled();
        }
    }
}
