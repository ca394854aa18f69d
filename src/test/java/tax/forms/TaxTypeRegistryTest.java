/*
 * Checks that TaxTypeRegistry.route hands a record to the listener list of its own type and
 * reports whether it did. BindingListener records come in two method families, and each test
 * record wires one family to one list on the registry: handlersYT or singleByteListeners. The
 * listeners added in a test collect the payloads they get into received.
 */
package tax.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TaxTypeRegistryTest {

    /** A layout of the bind/accepts family, routed to the "YT" handlers like CounterLayout. */
    static final class YtLayout implements BindingListener {
        @Override
        public void bind(TaxTypeRegistry registry) {
            // Passes this record to handlersYT with the registry as the source.
            registry.handlersYT.dispatch(registry, this);
        }

        @Override
        public boolean accepts(TaxTypeRegistry registry) {
            // With no handler registered the layout is not accepted, which is why route returns
            // false in the second test.
            return registry.handlersYT.count() > 0;
        }
    }

    /** A file of the notifyListeners/hasListeners family, routed like SingleByteFile. */
    static final class SingleByte implements BindingListener {
        @Override
        public void notifyListeners(TaxTypeRegistry r) {
            r.singleByteListeners.fire(r, this);
        }

        @Override
        public boolean hasListeners(TaxTypeRegistry r) {
            return r.singleByteListeners.count() > 0;
        }
    }

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty registry
     * and an empty list.
     */
    private final TaxTypeRegistry registry = new TaxTypeRegistry();
    private final List<Object> received = new ArrayList<>();

    @Test
    public void recordOfEitherFamilyReachesOnlyTheListenersOfItsType() {
        registry.handlersYT.addListener((source, payload) -> received.add(payload));
        registry.singleByteListeners.addListener((source, payload) -> {
            assertSame(registry, source);
            received.add(payload);
        });
        YtLayout layout = new YtLayout();
        SingleByte file = new SingleByte();

        assertTrue(registry.route(layout));
        assertTrue(registry.route(file));

        // Both payloads arrive in routing order, each delivered exactly once.
        assertEquals(List.of(layout, file), received);
    }

    @Test
    public void recordWithoutListenersIsNotRouted() {
        registry.singleByteListeners.addListener((source, payload) -> received.add(payload));

        // A listener on the other list does not make a YtLayout routable.
        assertFalse(registry.route(new YtLayout()));
        assertEquals(List.of(), received);
    }
}
