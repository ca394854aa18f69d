/*
 * Generic callback type that every event listener and dispatcher implements.
 */
package app.events;

public interface EventListener<T> {
	public void onEvent(T ev);
}
