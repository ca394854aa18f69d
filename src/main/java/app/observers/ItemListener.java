package app.observers;

/**
 * Called by ListenerList.notifyAll once for each registered listener.
 */
public interface ItemListener<T> {
    void onItem(T item);
}
