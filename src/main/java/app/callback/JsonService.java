/*
 * Base for services that call a JSON method endpoint through HttpManager. get encodes the method
 * and data in the query string, while post sends them as a JSON body. Both add a millisecond
 * timestamp parameter and a no-cache header. The response handler parses the envelope on a sender
 * thread, then finish either delivers data to the callback or reports the error bits to the error
 * listener. Per-method byte and call counts go to one static RequestStats.
 */
package app.callback;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import app.dispatch3.BitUtils;
import json.JsonException;
import json.JsonObject2;

public abstract class JsonService {
	
	private ErrorListener errorListener;

	protected abstract String getBaseUrl();

	protected JsonService(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}
		
	private class JsonResponseHandler implements HttpManager.ResponseHandler {
		String method;
		Object argument;
		ResultCallback callback;
		ApiResponse2 apiResponse;
		HttpRequest request;

		public JsonResponseHandler(String method, Object argument,
				ResultCallback callback, HttpRequest request) {
			super();
			this.apiResponse = new ApiResponse2();
			this.method = method;
			this.argument = argument;
			this.callback = callback;
			this.request = request;
		}

		@Override
		public int process(HttpResponse response, int transportError) {
			int errcode = 0;
			// Reset so that only this attempt's outcome survives a retry.
			apiResponse.retCode = 0;
			// Only a 200 reply with no transport error is parsed. Anything else, including a null
			// response, becomes 32768 (0x8000), which the toaster maps to the network error
			// message.
			if ((transportError == 0) && (response != null) && (response.getStatusLine().getStatusCode() == 200)) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					String s = out.toString();
					out.close();
					JsonObject2 jo = new JsonObject2(s);
					apiResponse = new ApiResponse2(jo);

					// Server-side errors are only logged here. Returning 0 means they are not
					// retried, and finish passes the server code on.
					if (!BitUtils.isZero(apiResponse.retCode)) {
						Log.d(
								"JSONTCService",
								("rest error:\n" + request.getRequestLine().getUri()) + " : "
										+ method + "\n" + jo.toString(2));
					}

					// Adds the body size as downloaded bytes for this method.
					stats.recordFetch(method, out.size());

					return errcode;
				} catch (IOException e) {
					errcode = 32768;
					e.printStackTrace();
				} catch (JsonException e) {
					// 16384 is 0x4000, the toaster's malformed-reply key.
					errcode = 16384;
				}

			} else {
				errcode = 32768;
			}
			// Stores the failure bit in the return code so that finish takes the error path.
			apiResponse.retCode = apiResponse.retCode | errcode;
			stats.recordRead(method, 0);
			return errcode;
		}

		@Override
		public void finish() {
			// Runs on the callback handler's thread. A zero code delivers data; otherwise the raw
			// bits go to onError and the callback's mapped code goes to onStatus.
			if (apiResponse.retCode == 0) {
				callback.onSuccess(method, argument, apiResponse.data);
			} else {
				
				
				errorListener.onError(apiResponse.retCode);

				
				int jsonRetCode = callback.mapError(method, argument,
						apiResponse.retCode);
				errorListener.onStatus(jsonRetCode);
				
			}
		}

	}	
	
	static RequestStats stats = new RequestStats();
	
	public static RequestStats getStats() {
		return stats;
	}

	protected void get(String method, JsonObject2 data, ResultCallback callback, Object argument) {
		try {
			// Example: method x with data {} gives ?get=x&data=%7B%7D&tcs_=<millis>, so each URL
			// is distinct.
			String getParam = "?get=" + method + "&data="
					+ URLEncoder.encode(data.toString(), "UTF-8") + "&tcs_="
					+ Long.toString(System.currentTimeMillis());

			HttpGet req = new HttpGet(getBaseUrl() + getParam);
			req.setHeader("Cache-Control", "no-cache");
			HttpManager.getInstance().execute(req,
					new JsonResponseHandler(
							method,
							argument,
							callback,
							req
					)
			);
			
			stats.recordWrite(method, 0);
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected void post(String method, JsonObject2 data, ResultCallback callback, Object argument) {

		try {
			final JsonObject2 req = new JsonObject2();

			req.put("method", method);
			req.put("data", data);

			HttpPost post = new HttpPost(getBaseUrl() + ("?tcs_=" + Long.toString(System.currentTimeMillis())));
			
			post.setHeader("Cache-Control", "no-cache");
			String payload = req.toString();
			StringEntity entity = new StringEntity(payload, HTTP.UTF_8); 
			post.setEntity(entity);
			HttpManager.getInstance().execute(post,
					new JsonResponseHandler(method, argument, callback, post));
			// Upload bytes count the UTF-8 body length, while GET requests record 0.
			stats.recordWrite(method, entity.getContentLength());

		} catch (JsonException e) {
			e.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}

	}

}
