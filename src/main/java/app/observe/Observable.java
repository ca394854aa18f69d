/*
 * Keeps a list of listeners without duplicates. Subclasses use it to send each event to every
 * listener in the order they were added, with or without a payload.
 */
package app.observe;

import java.util.ArrayList;
import java.util.List;

public class Observable<T> {
    private List<Listener<T>> listeners;

    public Observable() {
        this.listeners = new ArrayList<>();
    }

    public void addListener(Listener<T> listener) {
        // contains uses equals, so an equal listener added twice is registered once and one remove
        // drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected void notifyListeners(T event) {
        // The listener receives a null payload here; use notifyListenersWith to pass one.
        for (Listener<T> listener : listeners) {
            listener.onEvent(event, null);
        }
    }

    protected void notifyListenersWith(T event, Object payload) {
        for (Listener<T> listener : listeners) {
            listener.onEvent(event, payload);
        }
    }

    public boolean removeListener(Listener<T> listener) {
        return listeners.remove(listener);
    }
}
