/*
 * Runs one dispatcher thread that queues HTTP requests and hands them to two sender threads
 * sharing one cookie store. execute adds a task under the pendingTasks lock, and run polls every 2
 * ms, giving the oldest task to the first idle sender. When a sender finishes, it posts the task
 * to the handler, whose run calls complete to invoke finish and release the task.
 */
package app.callback;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpManager extends Thread {
	
	/**
	 * Created on the thread that first calls getInstance, so finish callbacks run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private final ArrayList<HttpTask> pendingTasks;
	private final ArrayList<HttpSender> senders;

	private static HttpManager instance;
	private int inFlight;

	private HttpManager() {
		pendingTasks = new ArrayList<HttpTask>();		
		senders = new ArrayList<HttpSender>();
		inFlight = 0;
		setName("httpManager");
		CookieStore cs = null;
		// All senders share the cookie store of the first one
		for (int i = 0; i < 2; i++) {
			HttpSender s = new HttpSender(handler);
			if (cs == null) {
				cs = s.getCookieStore();
			} else {
				s.setCookieStore(cs);
			}
			s.start();
			senders.add(s);
		}
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
			instance.start();
		}
		return instance;
	}
	
	public void execute(HttpUriRequest request, ResponseHandler service) {
		
		synchronized (pendingTasks) {
			HttpTask task = new HttpTask(request, service, this);
			pendingTasks.add(task);
		}

	}
	
	public static interface ResponseHandler {
		public int process(HttpResponse response, int errorCode);
		public void finish();
	}

	public void complete(HttpTask task) {
		task.handler.finish();
		task.clear();
		inFlight--;
	}

	@Override
	public void run() {

		while (true) {
			synchronized (pendingTasks) {
				for (int i = 0; (!pendingTasks.isEmpty()) && (i < senders
						.size()); i++) {
					HttpSender s = senders.get(i);
					if (!s.isBusy()) {

						// Only the head task is removed, and only after a successful offer, so
						// requests leave the queue in FIFO order across senders.
						if (s.offerTask(pendingTasks.get(0))) {
							pendingTasks.remove(0);
							inFlight++;
						}
					}
				}
			}
			try {
				sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
