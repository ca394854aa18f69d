package app.notify;

/**
 * Delivers one payload to one listener; each Dispatcher subclass says which listener method
 * receives it.
 *
 * @param <L> listener type
 * @param <P> payload type
 */
public interface Invoker<L, P> {
    void invoke(L handler, Object source, P payload);
}
