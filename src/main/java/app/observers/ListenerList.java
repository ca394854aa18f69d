package app.observers;

import java.util.ArrayList;

// Listener list that notifies from a copy, so listeners may add or remove entries while being notified
public class ListenerList<T> {

    private final ArrayList<T> items = new ArrayList<>();
    private volatile ArrayList<T> snapshot = new ArrayList<>();

    /**
     * Duplicates are ignored. The snapshot is replaced, never changed in place, so a notification
     * already running keeps the list it started with.
     */
    public void add(T itm) {
        synchronized (items) {
            if (!items.contains(itm)) {
                items.add(itm);
                snapshot = new ArrayList<T>(items);
            }
        }
    }

    public void notifyAll(ItemListener<T> callback) {
        // Reads the snapshot without the lock, so entries a callback adds or removes only count
        // from the next call.
        for (T item : snapshot) {
            callback.onItem(item);
        }
    }

    public <T> void remove(T itm) {
        synchronized (items) {
            if (items.remove(itm)) {
                snapshot = new ArrayList<>(items);
            }
        }
    }

}
