/*
 * Carries one request and its response handler from the manager to a sender and back; run, posted
 * to the callback handler, completes it.
 */
package app.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpTask implements Runnable {
	public boolean ready=true;
	public HttpManager.ResponseHandler handler; 
	HttpUriRequest request;
	HttpManager manager;
	HttpSender sender=null;

	public HttpTask(HttpUriRequest request, HttpManager.ResponseHandler handler , HttpManager manager) {
		this.request = request;
		this.handler = handler;
		this.manager = manager;
	}

	/**
	 * Nulling sender is what tells the owning HttpSender to free its slot.
	 */
	public void clear() {
		request=null;
		handler=null;
		manager=null;
		sender=null;
	}

	public int handle(HttpResponse httpResponse, int ec) {
		if (this.handler != null) return handler.process(httpResponse, ec);
		return 0;
	}

	@Override
	public void run() {
		manager.complete(this);
	}			
}
