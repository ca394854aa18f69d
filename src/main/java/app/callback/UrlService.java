/*
 * Fetches JSON from baseUrl plus a path and query through HttpManager, and reports success only
 * for a parsed 200 reply. Failures go to the optional ErrorListener's onError and to the
 * callback's mapError, whose result is ignored.
 */
package app.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import json.JsonException;
import json.JsonObject2;

public class UrlService {
	
	protected String baseUrl;

	protected UrlService(String baseUrl, ErrorListener listener) {
		this.baseUrl = baseUrl;
		this.listener = listener;
	}
	
	private class UrlResponseHandler implements HttpManager.ResponseHandler {

		String path;
		Object argument;
		ResultCallback callback;
		JsonObject2 response;
		int statusCode;
		int errorCode;

		public UrlResponseHandler(String path, Object argument, ResultCallback callback) {
			super();
			this.statusCode = 0;
			this.errorCode = 0;
			this.path = path;
			this.argument = argument;
			this.callback = callback;
		}

		@Override
		public int process(HttpResponse hr, int ec) {

			// A transport error or a missing response sets 32768, and the nonzero return lets a
			// GET be retried once.
			if ((ec == 0) && (hr != null)) {
				StatusLine s = hr.getStatusLine();
				// The body is parsed whatever the status. Valid JSON returns 0, so non-200 replies
				// are not retried and reach finish() with errorCode 32768.
				if (s != null) {
					this.statusCode = s.getStatusCode();
				}
				try {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					hr.getEntity().writeTo(out);
					String str = out.toString();

					out.close();
					this.response = new JsonObject2(str);
					if (this.statusCode != 200) {
						errorCode = 32768;
					}

					return 0;
				} catch (IOException e) {
					errorCode = 32768;
					e.printStackTrace();
				} catch (JsonException e) {
					// An unparsable body sets 16384 and also returns nonzero, which allows the
					// retry.
					errorCode = 16384;
				}

			} else {
				errorCode = 32768;
			}
			return this.errorCode;
		}

		@Override
		public void finish() {
			// statusCode stays 0 when no status line was read, so such replies also fail here.
			if ((statusCode==200) && (response != null)) {
				callback.onSuccess(path, argument, response);
			} else {
				if (listener != null)
					listener.onError(errorCode);
				this.callback.mapError(path, argument, errorCode);
			}
			
		}

	}

	private ErrorListener listener;

	protected void get(String path, String params,
			ResultCallback callback, Object argument) {
		// params is appended as given, so the caller must URL-encode it; an empty string still
		// leaves a trailing question mark.
		HttpGet req = new HttpGet(baseUrl + path + "?" + params);
		HttpManager.getInstance().execute(
				req,
				new UrlResponseHandler(
						path, argument, callback
				)
		);
	}

}
