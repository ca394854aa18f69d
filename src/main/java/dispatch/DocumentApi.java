/*
 * Sends document requests to the server's company document endpoints: a metadata GET by id, a
 * multipart file upload, and a helper that builds a direct URL with the token in its query string.
 * Each request is handed to the shared HttpManager along with a DocumentResponseHandler. The
 * handler's process step stores statusCode, errorCode and the parsed result. Its finish step reads
 * that stored state to call either onSuccess or onFailure on the caller's ResponseCallback. Every
 * URL is rebuilt on each call from the session's server config and company id.
 */
package dispatch;

import android.webkit.MimeTypeMap;

import app.callback.HttpManager;

import com.cyridor.driver.app.DriverApp;

import json.JsonException;
import json.JsonObject2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Client for the company document endpoints. Each call is asynchronous and reports back through a
 * ResponseCallback.
 */
public class DocumentApi {
    /**
     * userData is passed back unchanged, so a caller can match a response to its request.
     */
    public static interface ResponseCallback {
        void onSuccess(JsonObject2 result, Object userData);

        void onFailure(int errorCode, int HttpStatusCode, JsonObject2 result, Object userData);
    }

    /**
     * One instance per request; process fills the fields and finish reads them, so they must run
     * in that order.
     */
    private class DocumentResponseHandler implements HttpManager.ResponseHandler {
        int statusCode = 0;
        int errorCode = 0;

        Object userData;
        JsonObject2 result;
        ResponseCallback callback;

        public DocumentResponseHandler(Object userData, ResponseCallback callback) {
            this.userData = userData;
            this.callback = callback;
        }

        @Override
        public int process(HttpResponse response, int status) {
            // A transport failure or a missing response leaves result null and statusCode 0.
            if (status != 0 || response == null) {
                errorCode = 0x00008000;
                return errorCode;
            }

            StatusLine statusLine = response.getStatusLine();
            // Without a status line, statusCode stays 0, so finish reports a failure even if the
            // body parses.
            if (statusLine != null) {
                statusCode = statusLine.getStatusCode();
            }

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The whole body is buffered and decoded as UTF-8; a body that is not a JSON
                // object sets the error code.
                response.getEntity().writeTo(outputStream);
                String s = outputStream.toString("UTF-8");
                outputStream.close();
                result = new JsonObject2(s);
                errorCode = 0;
            } catch (IOException ie) {
                errorCode = 0x00008000;
            } catch (JsonException je) {
                errorCode = 0x00008000;
            }

            return errorCode;
        }

        @Override
        public void finish() {
            // Both tests are needed: a 404 with a valid JSON body has errorCode 0 but still goes
            // to onFailure, with the parsed result.
            if (statusCode == 200 && errorCode == 0) {
                callback.onSuccess(result, userData);
            } else {
                callback.onFailure(errorCode, statusCode, result, userData);
            }
        }

    }

    ;

    public DocumentApi(DriverApp driverApp) {
        this.driverApp = driverApp;
    }

    /**
     * Takes the text after the last dot, e.g. "scan.final.pdf" gives "pdf"; a path with no dot
     * gives null.
     */
    static public String fileExtension(String filePath) {
        int dotPos = filePath.lastIndexOf('.');
        if (dotPos == -1) {
            return null;
        } else {
            return filePath.substring(dotPos + 1);
        }
    }

    /**
     * Returns null both for a path without an extension and for an extension MimeTypeMap does not
     * know.
     */
    static public String mimeTypeOf(String filePath) {
        String ext = fileExtension(filePath);
        if (ext != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return null;
    }

    /**
     * Ends with a slash so callers append the endpoint path directly.
     */
    public String documentBaseUrl() {
        return driverApp.getSessionManager().getServerConfig().baseUrl + "/api/v1/company/" + driverApp.getSessionManager().getSession().companyId + "/document/";
    }

    /**
     * Only builds a string; the token travels as a query parameter instead of a header, and
     * nothing is sent.
     */
    public String buildIdsUrl(String jwt, String id) {
        return documentBaseUrl() + "ids/" + id + "?jwt=" + jwt;
    }

    public void fetchMetadata(String jwt, String id, ResponseCallback callback, Object userData) {
        String url = documentBaseUrl() + "metadata/ids/" + id;
        HttpGet get = new HttpGet(url);
        get.setHeader("Authorization", "Bearer " + jwt);
        get.setHeader("Content-Type", "application/json");
        HttpManager.getInstance().execute(get, new DocumentResponseHandler(userData, callback));
    }

    public void upload(String jwt, File file, ResponseCallback callback, Object userData) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        String mimeType = mimeTypeOf(file.getPath());
        // An unknown type falls back to application/octet-stream; the part keeps the file's own
        // name.
        FileBody body = new FileBody(file, mimeType != null ? ContentType.create(mimeType) : ContentType.DEFAULT_BINARY, file.getName());
        String field="document";
        builder.addPart(field, body);
        builder.setCharset(Charset.forName("UTF-8"));
        HttpEntity entity = builder.build();
        HttpPost post = new HttpPost(documentBaseUrl() + "upload");
        post.setHeader("Cache-Control", "no-cache");
        post.setHeader("Authorization", "Bearer " + jwt);
        // Copies the entity's Content-Type, which carries the multipart boundary the builder
        // generated.
        post.setHeader(entity.getContentType());
        post.setEntity(entity);
        HttpManager.getInstance().execute(post, new DocumentResponseHandler(userData, callback));
    }

    private DriverApp driverApp;
}
