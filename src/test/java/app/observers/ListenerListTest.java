/*
 * Checks ListenerList's notifyAll: an item added twice is delivered once, and items removed or
 * added during a round take effect only on the next round.
 */
package app.observers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ListenerListTest {

    @Test
    public void duplicatesAreNotifiedOnceAndChangesDuringNotifyCountFromTheNextCall() {
        final ListenerList<String> list = new ListenerList<>();
        final List<String> seen = new ArrayList<>();
        list.add("a");
        list.add("a");
        list.add("b");

        list.notifyAll(new ItemListener<String>() {
            @Override
            public void onItem(String item) {
                seen.add(item);
                // Changing the list while notifying neither throws nor changes this round.
                list.remove("b");
                list.add("c");
            }
        });
        // b was removed during the first round yet still delivered, and c was not delivered.
        assertEquals(List.of("a", "b"), seen);

        seen.clear();
        list.notifyAll(seen::add);
        assertEquals(List.of("a", "c"), seen);
    }
}
