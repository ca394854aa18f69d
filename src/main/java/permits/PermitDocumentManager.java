package permits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.calendar.meta.PendingPermitMeta;
import com.cyridor.driver.data.permit.DocumentMetaData;

import app.jobs.DocumentCache;
import app.jobs.PermitManager;
import meters.MeterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The document and date of one permit update: the document of the pending update is loaded for
 * display, a new file is imported, and upload sends the file to the document server and then
 * requests the permit with the uploaded document and the date the driver picked.
 */
public class PermitDocumentManager {

    /** Larger documents are refused before upload. */
    public static final long MAX_DOCUMENT_BYTES = 10L * 1024L * 1024L;

    public interface FetchStateListener {
        void onFetchStarted();

        void onFetched();
    }

    public interface UploadErrorListener {
        void onError();

        void onDocumentTooBig();
    }

    public interface UploadStateListener {
        void onUploadStarted();

        void onSubmitStarted();

        void onSuccess();

        void onFailure();
    }

    private Integer categoryId;
    private MeterManager documents;
    private PermitManager permits;
    private DocumentMetaData document;
    private File file;
    private Long expiryDate;

    /**
     * Without a pending update, or one without a document, onFetched comes at once.
     */
    public void load(Integer categoryId, UsageBlock pending, MeterManager documents, PermitManager permits,
                     final FetchStateListener listener) {
        this.categoryId = categoryId;
        this.documents = documents;
        this.permits = permits;
        String resourceId = null;
        if (pending != null && pending.meta instanceof PendingPermitMeta) {
            resourceId = ((PendingPermitMeta) pending.meta).resource_id;
        }
        if (resourceId == null || resourceId.length() == 0) {
            listener.onFetched();
            return;
        }
        listener.onFetchStarted();
        documents.loadDocument(resourceId, new DocumentCache.DocumentCallback() {
            @Override
            public void onSuccess(DocumentMetaData loaded) {
                // A file imported meanwhile stays the one shown.
                if (file == null) {
                    document = loaded;
                }
                listener.onFetched();
            }

            @Override
            public void onFailure() {
                listener.onFetched();
            }
        });
    }

    public DocumentMetaData getDocument() {
        return document;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long timeMillis) {
        expiryDate = timeMillis;
    }

    /**
     * Needs an imported file and a picked date.
     */
    public boolean canUpload() {
        return file != null && expiryDate != null && categoryId != null;
    }

    /**
     * A picked image other than the category's file is stored as a JPEG in that file; any other
     * file is taken as it is. A missing or empty file is an error, one over MAX_DOCUMENT_BYTES is
     * too big.
     */
    public void importFile(File source, File permitFile, UploadErrorListener listener) {
        if (source == null || !source.exists() || source.length() == 0) {
            listener.onError();
            return;
        }
        File imported = source;
        if (!source.equals(permitFile)) {
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(permitFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    imported = permitFile;
                } catch (IOException e) {
                    listener.onError();
                    return;
                }
            }
        }
        if (imported.length() > MAX_DOCUMENT_BYTES) {
            listener.onDocumentTooBig();
            return;
        }
        file = imported;
        DocumentMetaData local = new DocumentMetaData();
        local.name = imported.getName();
        local.size = (int) imported.length();
        document = local;
    }

    /**
     * The picked date is the one date the permit request carries.
     */
    public void upload(final UploadStateListener listener) {
        if (!canUpload()) {
            listener.onFailure();
            return;
        }
        listener.onUploadStarted();
        documents.uploadDocument(file, new DocumentCache.DocumentUploadCallback() {
            @Override
            public void onSuccess(DocumentMetaData uploaded) {
                document = uploaded;
                listener.onSubmitStarted();
                permits.requestPermit(uploaded._id, categoryId, expiryDate, new PermitManager.PermitCallback() {
                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }

                    @Override
                    public void onComplete() {
                        file = null;
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }
}
