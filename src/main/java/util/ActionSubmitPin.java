package util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one task at a time in the background and hands its result to the callback. Submitting a
 * task cancels the one still pending; cancel drops it without a result.
 */
public class ActionSubmitPin {

    public interface Callback {
        void onResult(Object result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Callback callback;
    private Future<?> pending;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void submit(final Callable<?> task) {
        cancel();
        pending = executor.submit(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = task.call();
                } catch (Exception e) {
                    result = e;
                }
                Callback c = callback;
                if (c != null && !Thread.currentThread().isInterrupted()) {
                    c.onResult(result);
                }
            }
        });
    }

    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }
}
