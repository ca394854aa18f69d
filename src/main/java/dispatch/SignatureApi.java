/*
 * Performs the two-step signature flow against the company signature endpoints. prepareSignature
 * posts a reference and signee as multipart text. Its PrepareResponseHandler delivers a
 * SignaturePrepareResponse holding a signature id and a token. uploadSignature then needs that
 * response: it posts a scaled PNG of the signature bitmap to that signature, authorized by that
 * token, and a MetadataResponseHandler returns the resulting metadata. Both requests go through
 * HttpManager and SignatureResponseHandler, which parses the body as JSON and routes to abstract
 * success or failure methods.
 */
package dispatch;

import android.graphics.Bitmap;

import app.callback.HttpManager;

import com.cyridor.driver.data.signature.SignatureMetadata;
import com.cyridor.driver.data.signature.SignaturePrepare;
import com.cyridor.driver.data.signature.SignaturePrepareResponse;
import com.cyridor.driver.data.signature.SignatureUpload;

import app.jobs.SessionManager;

import json.JsonException;
import json.JsonObject2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class SignatureApi {
    public interface MetadataCallback {
        void onMetadata(SignatureMetadata metadata);
        void onFailure();
    }
    public interface PrepareCallback {
        void onPrepared(SignaturePrepareResponse response);
        void onFailure();
    }

    /**
     * Abstract inner class, so subclasses need a SignatureApi instance; it decides success the
     * same way as the document handler.
     */
    abstract class SignatureResponseHandler implements HttpManager.ResponseHandler {
        int statusCode = 0;
        int errorCode = 0;

        Object userData;
        JsonObject2 result;

        public SignatureResponseHandler(Object userData) {
            super();

            this.userData = userData;
        }

        @Override
        public int process(HttpResponse response, int status) {
            // A transport failure or missing response sets the error code without reading a
            // status.
            if (status != 0 || response == null) {
                errorCode = 0x00008000;
                return errorCode;
            }

            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null) {
                statusCode = statusLine.getStatusCode();
            }

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Buffers the whole body as UTF-8 and parses it as one JSON object; a non-JSON
                // body counts as an error.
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
            // Requires both HTTP 200 and a parsed body; otherwise onFailure gets the codes and any
            // parsed result.
            if (statusCode == 200 && errorCode == 0) {
                onSuccess(result, userData);
            } else {
                onFailure(errorCode, statusCode, result, userData);
            }
        }

        abstract public void onSuccess(JsonObject2 result, Object userData);

        abstract public void onFailure(int errorCode, int HttpStatusCode, JsonObject2 result, Object
                userData);
    }

    ;

    private SessionManager session;

    public SignatureApi(SessionManager session) {
        this.session = session;
    }

    public void prepareSignature(SignaturePrepare signaturePrepare, String jwt,
                                 PrepareCallback callback) throws UnsupportedEncodingException {
        HttpPost prepareRequest = new HttpPost(String.format("%s/api/v1/company/%d/signature/prepare",
                session.getServerConfig().baseUrl, session.getSession().companyId));

        // The same boundary is set on the builder and in the header; if they differed, the server
        // could not split the parts.
        String MULTIPART_BOUNDARY="----WebKitFormBoundary7MA4YWxkTrZu0gW";
        prepareRequest.setHeader("Cache-Control", "no-cache");
        prepareRequest.setHeader("Authorization", "Bearer " + jwt);

        prepareRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Both text parts are sent as UTF-8 plain text.
        builder.addPart("reference", new StringBody(signaturePrepare.reference, ContentType.create("text/plain", "UTF-8")));
        builder.addPart("signee", new StringBody(signaturePrepare.signee, ContentType.create("text/plain", "UTF-8")));
        builder.setBoundary(MULTIPART_BOUNDARY);
        HttpEntity entity = builder.build();
        prepareRequest.setEntity(entity);

        // No userData is passed; the callback alone identifies the request.
        HttpManager.getInstance().execute(prepareRequest, new PrepareResponseHandler(this, null, callback));

    }

    public void uploadSignature(SignatureUpload signatureUpload, MetadataCallback callback) {
        // The signature id comes from the prepare response, so prepareSignature must have
        // succeeded first.
        HttpPost signatureDocumentRequest = new HttpPost(String.format("%s/api/v1/company/%d/signature/%s/document?check_color=false",
                session.getServerConfig().baseUrl, session.getSession().companyId,
                signatureUpload.signaturePrepareResponse.signature._id));

        String MULTIPART_BOUNDARY="----WebKitFormBoundary7MA4YWxkTrZu0gW";
        signatureDocumentRequest.setHeader("Cache-Control", "no-cache");
        // Authorizes with the token from the prepare response, not with a caller-supplied jwt.
        signatureDocumentRequest.setHeader("Authorization", "Bearer " + signatureUpload.signaturePrepareResponse.token);

        signatureDocumentRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);

        // Always 400x200 without filtering, whatever the source aspect ratio; PNG is lossless, so
        // the quality value has no effect.
        Bitmap bitmap = Bitmap.createScaledBitmap(signatureUpload.signature, 400, 200, false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part is named "document" with a fixed file name and PNG type.
        builder.addPart("document", new ByteArrayBody(bitmapdata, "image/png", "signature.png"));
        builder.setBoundary(MULTIPART_BOUNDARY);
        HttpEntity entity = builder.build();
        signatureDocumentRequest.setEntity(entity);

        HttpManager.getInstance().execute(signatureDocumentRequest, new MetadataResponseHandler(this, null, callback));

    }

}
