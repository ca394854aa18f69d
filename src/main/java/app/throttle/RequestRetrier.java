/*
 * Retries a numbered request on an Android Handler with growing delays and drops retries that
 * belong to an older attempt. requestNext starts a new attempt number and resets the failure
 * count. onFailure re-runs that same attempt number after a delay, but only while it is still the
 * current attempt.
 */
package app.throttle;

import android.os.Handler;

public class RequestRetrier {
    /**
     * The array is indexed by failure count, which is at least 1, so index 0 is never read:
     * failures 1 to 4 wait 500, 1000, 5000 and 30000 ms, and every later failure waits 60000 ms.
     */
    static final long[] RETRY_DELAYS_MS = new long[]{500, 500, 1000, 5000, 30000, 60000};
    RetryCallback listener;
    int attempt = 0;
    int failures = 0;
    Handler handler;

    public interface RetryCallback {
        void onAttempt(Integer attempt);
    }

    public RequestRetrier(RetryCallback listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void requestNext() {
        failures = 0;
        listener.onAttempt(++attempt);
    }

    public void onFailure(final Integer attemptNumber) {
        // The Integer is unboxed for this compare, and failures reported for an earlier attempt
        // are ignored.
        if (attemptNumber == attempt) {
            int failuresCount = ++failures;
            long delay = RETRY_DELAYS_MS[Math.min(failuresCount, RETRY_DELAYS_MS.length - 1)];
            System.out.println("Request failed, trying again in: " + delay + "ms");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skip the retry if a newer request was started in the meantime.
                    if (attemptNumber == attempt) {
                        listener.onAttempt(attemptNumber);
                    }
                }
            }, delay);
        }
    }
}
