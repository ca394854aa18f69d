/*
 * Starts a named thread running its own Looper and returns a Handler bound to it.
 * createHandlerThread blocks the caller until the new thread has prepared its Looper and published
 * the Handler through a BlockingValue, so the returned Handler is never null.
 */
package app.handler;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {

    /**
     * A monitor-guarded slot: setValue stores the value and wakes every thread waiting on the
     * holder.
     */
    private static class BlockingValue<T> {
        private volatile T value;

        public synchronized T getValue() {
            return this.value;
        }

        public synchronized void setValue(T value) {
            this.value = value;
            notifyAll();
        }
    }

    public static Handler createHandlerThread(String name, int priority) {
        final BlockingValue<Handler> holder = new BlockingValue<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // On API 28 and later the Handler is asynchronous, so its messages are not held
                // back by synchronization barriers.
                holder.setValue(Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.myLooper()) : new Handler(Looper.myLooper()));
                // loop blocks this thread until the Looper quits, which keeps the thread alive for
                // the Handler.
                Looper.loop();
            }
        });
        thread.setName(name);
        thread.setPriority(priority);
        // The lock is taken before start, so the new thread's synchronized setValue can only run
        // once the caller is waiting, and the notification cannot be missed.
        synchronized (holder) {
            thread.start();
            boolean interrupted = false;
            while (holder.getValue() == null) {
                try {
                    // An interrupt does not end the wait; it is restored once the handler exists.
                    holder.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return holder.getValue();
    }
}
