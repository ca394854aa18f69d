/*
 * Uploads a signature bitmap in three asynchronous steps and reports them through an RxJava
 * Observable. The steps are: fetching a token for the "signature" subject, preparing the signature
 * with the reference and signee, and uploading the bitmap together with the preparation result.
 * Each step is started from the previous step's callback, and a progress item naming the stage is
 * emitted before it. Every item carries the same response object, which fills in as the steps
 * finish. Any failure ends the stream with an error; a successful upload emits DONE and completes.
 */
package app.payment;

import android.graphics.Bitmap;

import app.jobs.SessionManager;

import com.cyridor.driver.data.signature.SignatureMetadata;
import com.cyridor.driver.data.signature.SignaturePrepare;
import com.cyridor.driver.data.signature.SignaturePrepareResponse;
import com.cyridor.driver.data.signature.SignatureUpload;
import com.cyridor.driver.data.signature.SignatureUploadResponse;

import dispatch.SignatureApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.UnsupportedEncodingException;

public class SignatureUploader {
    SessionManager auth;
    SignatureApi api;

    public SignatureUploader(SessionManager auth) {
        this.auth = auth;
        this.api = new SignatureApi(auth);
    }

    public void setBusy(boolean b) {

    }

    public Observable<UploadProgress> prepareAndUpload(final String reference, final String driver_phonenumber, final Bitmap signature) {
        // Nothing runs until subscription, and each subscription starts its own token fetch,
        // preparation and upload.
        return Observable.create(new UploadEmitter(reference, driver_phonenumber, signature));
    }

    public Observable<UploadProgress> upload(String prefix, String company, String user, long workshift, String driver_phonenumber, Bitmap signature) {
        // The reference is the four parts joined by colons: prefix "p", company "c", user "u" and
        // workshift 42 give "p:c:u:42".
        return prepareAndUpload(String.format("%s:%s:%s:%d", prefix, company, user, workshift), driver_phonenumber, signature);
    }

    /**
     * The response is one shared object per subscription, so an item emitted earlier also shows
     * fields that are filled in later.
     */
    public static class UploadProgress {
        public final Stage stage;
        public final SignatureUploadResponse response;

        public UploadProgress(Stage stage, SignatureUploadResponse response) {
            this.stage = stage;
            this.response = response;
        }

        public enum Stage {
            GETTING_JWT, PREPARING_SIGNATURE, UPLOADING_SIGNATURE, DONE
        }
    }

    class UploadEmitter implements ObservableOnSubscribe<UploadProgress> {

        final String reference;
        final String signee;
        final Bitmap bitmap;

        UploadEmitter(final String reference, final String signee, final Bitmap bitmap) {
            this.reference = reference;
            this.signee = signee;
            this.bitmap = bitmap;
        }

        @Override
        public void subscribe(ObservableEmitter<UploadProgress> emitter) {

            // One response and one prepare request are created per subscription and passed down
            // through the nested callbacks.
            SignatureUploadResponse response = new SignatureUploadResponse();
            SignaturePrepare prepare = new SignaturePrepare();
            prepare.reference = this.reference;
            prepare.signee = this.signee;

            emitter.onNext(new UploadProgress(UploadProgress.Stage.GETTING_JWT, response));

            // subscribe returns before the token arrives; later emissions come from the callbacks.
            auth.fetchJwt("signature", new JwtCallback(emitter, response, prepare));

        }

        class JwtCallback implements SessionManager.TokenCallback {
            final ObservableEmitter<UploadProgress> emitter;
            final SignatureUploadResponse response;
            final SignaturePrepare prepare;

            JwtCallback(ObservableEmitter<UploadProgress> emitter, SignatureUploadResponse response, SignaturePrepare prepare) {
                this.emitter = emitter;
                this.prepare = prepare;
                this.response = response;
            }

            @Override
            public void onTokenReceived(String token) {

                // An encoding exception thrown by prepareSignature ends the stream with that
                // exception.
                try {
                    emitter.onNext(new UploadProgress(UploadProgress.Stage.PREPARING_SIGNATURE, response));
                    api.prepareSignature(prepare, token, new PrepareHandler());
                } catch (UnsupportedEncodingException e) {
                    setBusy(false);
                    emitter.onError(e);
                }

            }

            @Override
            public void onTokenFailed() {
                // The error names only the subject, because the callback gives no cause.
                emitter.onError(new Exception("Failed to get token for subject 'signature'"));
            }

            class PrepareHandler implements SignatureApi.PrepareCallback {
                @Override
                public void onFailure() {
                    setBusy(false);
                    emitter.onError(new Exception("Failed to prepare signature."));
                }

                @Override
                public void onPrepared(SignaturePrepareResponse sprr) {
                    SignatureUpload upload = new SignatureUpload();
                    // The upload request carries both the prepare result and the bitmap captured
                    // when the Observable was created.
                    upload.signaturePrepareResponse = sprr;
                    upload.signature = bitmap;

                    // This is stored before the UPLOADING_SIGNATURE item is emitted, so that item
                    // already includes the prepare result.
                    response.prepareResponse = sprr;

                    emitter.onNext(new UploadProgress(UploadProgress.Stage.UPLOADING_SIGNATURE, response));

                    api.uploadSignature(upload, new UploadHandler());
                }

                class UploadHandler implements SignatureApi.MetadataCallback {
                    @Override
                    public void onFailure() {
                        setBusy(false);
                        emitter.onError(new Exception("Failed to upload signature."));
                    }

                    @Override
                    public void onMetadata(SignatureMetadata smeta) {
                        setBusy(true);
                        // The metadata is set before DONE is emitted, so subscribers read it from
                        // the final item, and onComplete follows straight after.
                        response.metadata = smeta;

                        emitter.onNext(new UploadProgress(UploadProgress.Stage.DONE, response));
                        emitter.onComplete();
                    }
                }
            }
        }
    }
}
