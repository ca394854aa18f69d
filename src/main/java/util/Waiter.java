package util;

/**
 * A one-shot wait shared between a thread and a broadcast receiver: while waiting, result holds
 * what the wait is about (a device, a PIN); the side that sees the outcome stores it in result and
 * calls release.
 */
public class Waiter {

    public volatile Object result;
    private boolean waiting;

    /**
     * @param waiting whether the waiter starts armed
     */
    public Waiter(boolean waiting) {
        this.waiting = waiting;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    /** Ends the wait and wakes every thread blocked on this waiter. */
    public synchronized void release() {
        waiting = false;
        notifyAll();
    }
}
