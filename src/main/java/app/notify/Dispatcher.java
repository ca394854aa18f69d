package app.notify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each payload, with its source, to every registered listener through the invoker, in
 * the order the listeners were added. A listener added twice is called once.
 *
 * @param <L> listener type
 * @param <P> payload type
 */
public class Dispatcher<L, P> {

    private final Invoker<L, P> invoker;
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    public Dispatcher(Invoker<L, P> invoker) {
        this.invoker = invoker;
    }

    public void addListener(L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    public int count() {
        return listeners.size();
    }

    /**
     * Listeners added or removed while this runs take effect from the next payload on.
     */
    public void fire(Object source, P payload) {
        for (L listener : listeners) {
            invoker.invoke(listener, source, payload);
        }
    }

    public void handle(Object source, P payload) {
        fire(source, payload);
    }

    public void dispatch(Object source, P payload) {
        fire(source, payload);
    }
}
