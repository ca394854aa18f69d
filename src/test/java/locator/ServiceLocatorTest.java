/*
 * ServiceLocator.INSTANCE is one shared registry: register maps a ServiceKey to a factory, and get
 * or resolve calls that factory with the caller's parameters. The keys are created fresh for every
 * call, so lookup depends on keys with the same class and name being equal. Nothing here clears
 * the registry between tests.
 */
package locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Features publish shared services under a key and screens look them up by the same key. */
public class ServiceLocatorTest {

    @Test
    public void registeredServiceIsFoundByItsKey() {
        StringBuilder service = new StringBuilder("tipping store");
        // The factory ignores its arguments and returns the same builder, so get and resolve must
        // both hand back that exact instance.
        ServiceLocator.INSTANCE.register(new ServiceKey<>(StringBuilder.class, "a"), (params, key) -> service);

        assertSame(service, ServiceLocator.INSTANCE.get(new ServiceKey<>(StringBuilder.class, "a"), null));
        assertSame(service, ServiceLocator.INSTANCE.resolve(new ServiceKey<>(StringBuilder.class, "a"), null));
    }

    @Test
    public void factoryReceivesTheCallersParameters() {
        ServiceLocator.INSTANCE.register(new ServiceKey<>(String.class, "joined"),
                (params, key) -> String.valueOf(params));

        List<Object> params = Arrays.asList("x", 1);
        // The supplier's list reaches the factory as params, and String.valueOf turns it into "[x,
        // 1]". With a null supplier the factory sees null params and returns "null".
        assertEquals("[x, 1]", ServiceLocator.INSTANCE.get(new ServiceKey<>(String.class, "joined"), () -> params));
        assertEquals("null", ServiceLocator.INSTANCE.get(new ServiceKey<>(String.class, "joined"), null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownKeyFails() {
        // No factory was registered for Integer/"missing", so lookup throws instead of returning
        // null.
        ServiceLocator.INSTANCE.get(new ServiceKey<>(Integer.class, "missing"), null);
    }
}
