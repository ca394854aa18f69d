/*
 * Callback for an event of type T, with an optional payload that may be null.
 */
package app.observe;

public interface Listener<T> {
    void onEvent(T event, /* Nullable */ Object payload);
}
