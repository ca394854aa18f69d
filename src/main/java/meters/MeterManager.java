package meters;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.permit.DocumentMetaData;

import app.jobs.DocumentCache;
import app.jobs.JobController;
import app.jobs.SessionManager;

import java.io.File;
import java.util.HashMap;

/**
 * The driver's permit documents for the current session: their metadata and download URLs come
 * from the document server through DocumentCache. reset() drops what the last session loaded.
 */
public class MeterManager {
    private final DriverApp app;
    private final HashMap<String, DocumentMetaData> loaded = new HashMap<String, DocumentMetaData>();

    public MeterManager(DriverApp app, SessionManager session, JobController jobs) {
        this.app = app;
    }

    public synchronized void reset() {
        loaded.clear();
    }

    /**
     * A document already loaded in this session answers at once; a failure is not kept.
     */
    public void loadDocument(final String docId, final DocumentCache.DocumentCallback callback) {
        DocumentMetaData known;
        synchronized (this) {
            known = loaded.get(docId);
        }
        if (known != null) {
            callback.onSuccess(known);
            return;
        }
        app.getDocumentCache().fetchDocument(docId, new DocumentCache.DocumentCallback() {
            @Override
            public void onSuccess(DocumentMetaData document) {
                synchronized (MeterManager.this) {
                    loaded.put(docId, document);
                }
                callback.onSuccess(document);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * The URL carries a fresh token, so it is asked for each time.
     */
    public void fetchDocumentUrl(String docId, DocumentCache.QueryCallback callback) {
        app.getDocumentCache().fetchDocumentUrl(docId, callback);
    }

    public void getDownloadUrl(String docId, DocumentCache.QueryCallback callback) {
        fetchDocumentUrl(docId, callback);
    }

    /**
     * The uploaded document counts as loaded for this session.
     */
    public void uploadDocument(File file, final DocumentCache.DocumentUploadCallback callback) {
        app.getDocumentCache().uploadDocument(file, new DocumentCache.DocumentUploadCallback() {
            @Override
            public void onSuccess(DocumentMetaData document) {
                synchronized (MeterManager.this) {
                    loaded.put(document._id, document);
                }
                callback.onSuccess(document);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
