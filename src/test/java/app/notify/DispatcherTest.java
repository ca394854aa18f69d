/*
 * Checks Dispatcher with a local Listener interface and a lambda that tells it how to call each
 * handler with the source and payload.
 */
package app.notify;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DispatcherTest {

    interface Listener {
        void on(Object source, String payload);
    }

    /**
     * The constructor takes the call strategy, so Dispatcher itself needs no knowledge of the
     * listener type.
     */
    private final Dispatcher<Listener, String> dispatcher =
            new Dispatcher<>((handler, source, payload) -> handler.on(source, payload));

    @Test
    public void everyListenerGetsThePayloadOnceInAddOrder() {
        List<String> calls = new ArrayList<>();
        Listener first = (source, payload) -> calls.add("first:" + source + ":" + payload);
        Listener second = (source, payload) -> calls.add("second:" + source + ":" + payload);
        dispatcher.addListener(first);
        dispatcher.addListener(second);
        // Adding first again keeps a single entry, so count stays at two and first is not called
        // twice.
        dispatcher.addListener(first);

        dispatcher.fire("reg", "status");

        assertEquals(2, dispatcher.count());
        assertEquals(List.of("first:reg:status", "second:reg:status"), calls);
    }

    @Test
    public void removedListenerIsNotCalled() {
        List<String> calls = new ArrayList<>();
        Listener listener = (source, payload) -> calls.add(payload);
        dispatcher.addListener(listener);
        dispatcher.removeListener(listener);

        // Delivering with dispatch after the removal reaches nobody.
        dispatcher.dispatch("reg", "status");

        assertEquals(0, dispatcher.count());
        assertEquals(List.of(), calls);
    }
}
