/*
 * Caches document metadata fetched from or uploaded through the document API, keyed by document
 * id, and also builds document URLs. Each network path first asks the session manager for a token
 * with the "docs" scope and calls the API inside the token callback, so the caller's callback
 * fires only after both asynchronous steps finish. Successful responses are mapped from their
 * "document" field into DocumentMetaData and stored in an in-memory map that has no eviction.
 */
package app.jobs;

import android.util.Log;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.permit.DocumentMetaData;

import dispatch.DocumentApi;
import json.JsonException;
import json.JsonObject2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Document cache.
 * 
 */
public class DocumentCache {

	private DriverApp app;
	/**
	 * Only fetchDocument and uploadDocument fill this map, and no entry is ever removed or
	 * refreshed, so a cached document keeps the metadata from its first successful response.
	 */
	private HashMap<String, DocumentMetaData> documentCache = new HashMap<String, DocumentMetaData>();
	private DocumentApi documentClient;

	public DocumentCache(DriverApp app) {
		this.app = app;
		this.documentClient = new DocumentApi(app);
	}

	public interface DocumentCallback {

		public void onSuccess(DocumentMetaData document);

		public void onFailure();
	}

	public interface QueryCallback {

		public void onSuccess(String query);

		public void onFailure();
	}

	/**
	 * On a cache hit the callback runs synchronously before this method returns; on a miss it runs
	 * later from the token or API callback. Two misses for the same id before the first answer
	 * each send a request, and the later response replaces the earlier entry.
	 */
	public void fetchDocument(final String docId, final DocumentCallback callback) {

		DocumentMetaData existingDocument = this.documentCache.get(docId);

		if (existingDocument != null) {
			callback.onSuccess(existingDocument);
			return;
		}

		this.app.getSessionManager().requestToken("docs", new SessionManager.TokenCallback() {

			@Override
			public void onTokenReceived(String token) {
				documentClient.fetchMetadata(token, docId, new DocumentApi.ResponseCallback() {

					@Override
					public void onFailure(int errorCode, int statusCode, JsonObject2 response, Object tag) {
						// API errors show the error toast before the caller is told, while a
						// failed token request only logs.
						app.getErrorToaster().onError(errorCode);
						callback.onFailure();
					}

					@Override
					public void onSuccess(JsonObject2 response, Object tag) {
						try {
							// A parse failure is reported through the callback's onFailure.
							DocumentMetaData document = CommonJSONMapper.get().readValue(response.get("document").toString(), DocumentMetaData.class);
							documentCache.put(docId, document);
							callback.onSuccess(document);
						}
						catch (IOException e) {
							callback.onFailure();
						}
						catch (JsonException jsonException) {
							callback.onFailure();
						}
					}
				}, null);
			}

			@Override
			public void onTokenFailed() {
				Log.d("TEST", "Failed to get token.");
				callback.onFailure();
			}
		});
	}

	/**
	 * Needs only a token: the URL is built from it and the id, and nothing is cached.
	 */
	public void fetchDocumentUrl(final String docId, final QueryCallback callback) {
		this.app.getSessionManager().requestToken("docs", new SessionManager.TokenCallback() {

			@Override
			public void onTokenReceived(String token) {
				callback.onSuccess(documentClient.buildIdsUrl(token, docId));
			}

			@Override
			public void onTokenFailed() {
				Log.d("TEST", "Failed to get token.");
				callback.onFailure();
			}
		});
	}

	public interface DocumentUploadCallback {
		void onSuccess(DocumentMetaData document);

		void onFailure();
	}

	public void uploadDocument(final File file, final DocumentUploadCallback callback) {
		this.app.getSessionManager().requestToken("docs", new SessionManager.TokenCallback() {

			@Override
			public void onTokenReceived(String token) {
				documentClient.upload(token, file, new DocumentApi.ResponseCallback() {

					@Override
					public void onFailure(int errorCode, int statusCode, JsonObject2 response, Object tag) {
						app.getErrorToaster().onError(errorCode);
						callback.onFailure();
					}

					@Override
					public void onSuccess(JsonObject2 response, Object tag) {
						try {
							DocumentMetaData document = CommonJSONMapper.get().readValue(response.get("document").toString(), DocumentMetaData.class);
							// Stored under the id the server assigned, read from the parsed
							// metadata, so a later fetchDocument for that id is served from the
							// cache.
							documentCache.put(document._id, document);
							callback.onSuccess(document);
						}
						catch (IOException e) {
							callback.onFailure();
						}
						catch (JsonException jsonException) {
							callback.onFailure();
						}
					}
				}, null);
			}

			@Override
			public void onTokenFailed() {
				Log.d("TEST", "Failed to get token.");
				callback.onFailure();
			}
		});
	}
}
