/*
 * Fans each event out to every registered listener, in the order they were added. Registering the
 * same listener again adds nothing.
 */
package app.events;

import java.util.LinkedList;
import java.util.List;

public class Dispatcher<T, K extends EventListener<? super T>> implements EventListener<T> {

	private final List<K> listeners = new LinkedList<K>();

	@Override
	public void onEvent(T ev) {
		// Loops over a copy, so a listener may add listeners during dispatch without a
		// ConcurrentModificationException. Listeners added this way first hear the next event.
		for (K listener : new LinkedList<K>(listeners)) {
			listener.onEvent(ev);
		}
	}

	public void addListener(K listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
