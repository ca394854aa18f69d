/*
 * Checks that ResultBinderE hands an ExtendedStatusLayout to a registered ResultListenerE as a
 * FiscalStatusRecord, together with the source object passed to fire.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.card.file.ExtendedStatusLayout;
import app.card.file.FiscalStatusRecord;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ResultBinderETest {

    @Test
    public void extendedStatusFileReachesEachFiscalStatusListenerOnceWithItsSource() {
        ResultBinderE binder = new ResultBinderE();
        List<FiscalStatusRecord> seen = new ArrayList<>();
        List<Object> sources = new ArrayList<>();
        ResultListenerE listener = (source, record) -> {
            sources.add(source);
            seen.add(record);
        };
        binder.addListener(listener);
        // The same lambda is registered a second time, so the single-entry assertions below show
        // that a duplicate registration is called only once.
        binder.addListener(listener);

        ExtendedStatusLayout file = new ExtendedStatusLayout();
        Object device = new Object();
        binder.fire(device, file);

        assertEquals(1, seen.size());
        assertSame(file, seen.get(0));
        assertSame(device, sources.get(0));
    }
}
