/*
 * Owns one Looper thread made by HandlerFactory and hands out its Handler. It replaces the thread
 * if it has died, until stop or shutdown marks the holder destroyed. getHandler, shutdown and stop
 * all synchronize on the holder.
 */
package app.handler;

import android.os.Handler;
import android.util.Log;

public final class HandlerHolder {
    private Handler handler;
    private final String name;
    private final int priority;
    /**
     * Once true, getHandler throws; nothing resets it.
     */
    private boolean destroyed = false;

    public HandlerHolder(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public HandlerHolder(String name, int priority) {
        this.name = name;
        this.priority = priority;
        this.handler = HandlerFactory.createHandlerThread(name, priority);
    }

    /**
     * A dead Looper thread is replaced by a new one with the same name and priority. Handlers
     * handed out earlier stay bound to the old Looper.
     */
    public synchronized Handler getHandler() {
        if (this.destroyed) {
            throw new IllegalStateException("Attempt to get handler after death. This is a bug");
        } else if (!this.handler.getLooper().getThread().isAlive()) {
            Log.w("HandlerProvider", String.format("Handler{%s} has died?", getName()));
            this.handler = HandlerFactory.createHandlerThread(this.name, this.priority);
        }
        return this.handler;
    }

    public String getName() {
        return this.name;
    }

    public synchronized void shutdown() {
        stop(true);
    }

    /**
     * quit drops pending messages without running them. With join true, the caller blocks until
     * the thread ends; an interrupt during that wait is printed, and the holder is still marked
     * destroyed.
     */
    public synchronized void stop(boolean join) {
        this.handler.getLooper().quit();
        if (join) {
            try {
                this.handler.getLooper().getThread().join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.destroyed = true;
    }
}
