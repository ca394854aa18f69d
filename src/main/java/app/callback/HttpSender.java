/*
 * Worker thread owning one Apache HttpClient that runs one HttpTask at a time. The manager assigns
 * a task through offerTask. run polls the slot under lock, executes the request with 15 s connect
 * and read timeouts, lets the task's handler parse the reply, and posts the task back to the
 * callback handler. The slot stays non-null until run sees that HttpTask.clear has nulled the
 * task's sender, so isBusy stays true until the callback has completed.
 */
package app.callback;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpSender extends Thread {

	private final DefaultHttpClient client = new DefaultHttpClient();
	private final Object lock = new Object();
	private HttpTask task;
	private Handler callbackHandler;

	protected HttpSender(Handler handler) {
		callbackHandler = handler;
		setName("httpSender");

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		client.setParams(params);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);

		client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
		    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		        // Honor 'keep-alive' header
		        HeaderElementIterator it = new BasicHeaderElementIterator(
		                response.headerIterator(HTTP.CONN_KEEP_ALIVE));
		        while (it.hasNext()) {
		            HeaderElement he = it.nextElement();
		            String param = he.getName();
		            String value = he.getValue();
		            if (value != null && param.equalsIgnoreCase("timeout")) {
		                try {
		                    // The server's timeout in seconds becomes milliseconds minus one
		                    // second, floored at 0; timeout=5 gives 4000 ms and timeout=0 gives 0.
		                    return Math.max(Long.parseLong(value) * 1000 - 1000, 0);
		                } catch(NumberFormatException ignore) {
		                }
		            }
		        }
		        // Without a usable timeout element, connections are kept for 14 seconds.
		        return 15000-1000;
		    }
		});
	}

	public CookieStore getCookieStore() {
		return client.getCookieStore();
	}

	public boolean isBusy() {
		return (task != null);
	}

	public void setCookieStore(CookieStore cs) {
		client.setCookieStore(cs);
	}

	public boolean offerTask(HttpTask ht) {
		synchronized (lock) {
			if (task == null) {
				task = ht;
				ht.sender = this;
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void run() {
		// Polls every 10 ms while idle and every 1 ms right after running a task, while it waits
		// for the release check.
		int delay=10;
		while (true) {
			HttpTask t = null;
			synchronized (lock) {
				if (task != null) {
					if (task.sender != this) {
						task = null;
						delay = 10;
					} else if (task.ready) {
						t = task;
						t.ready = false;
						delay=1;
					}
				}
			}

			if (t != null) {
				boolean done = false;
				int errcode = 0;
				// GET requests get one retry
				for (int i = 0, max = t.request.getMethod().equals("GET") ? 2 : 1; (i < max)
						&& !done; i++) {
					try {
						synchronized (client) {
							HttpResponse response = client.execute(t.request);
							int httpErrCode = t.handle(response, 0);
							if (response.getEntity() != null) {
								response.getEntity().consumeContent();
							}
							// A nonzero code from the handler marks the attempt as failed, and a
							// 300 ms pause follows each failed attempt, including the last.
							done = (httpErrCode == 0) ? true : false;
							if (!done) {
								try {
									sleep(300);
								} catch (InterruptedException e) {
								}
							}
						}
					} catch (ClientProtocolException e) {
						errcode = 1;
					} catch (IOException e) {
						errcode = 2;
					} catch (NullPointerException npe) {
						// Aborts the request and stops retrying. The handler then gets the last
						// errcode, which is 0 if no transport error occurred.
						t.request.abort();
						break;
					} catch (OutOfMemoryError om) {
						throw om;
					}
				}
				// After failed attempts the handler gets a null response and the last transport
				// code: 1 for protocol errors, 2 for I/O errors, 0 when only the handler reported
				// failure.
				if (!done) {
					t.handle(null, errcode);
				}
				// Completion callbacks run on the handler's thread, not on this one.
				callbackHandler.post(t);
			}
			try {
				sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
