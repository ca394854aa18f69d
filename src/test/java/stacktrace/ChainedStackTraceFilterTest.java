/*
 * Checks ChainedStackTraceFilter, which leaves a trace within its length limit untouched. A longer
 * trace goes through the given filter, and if the result is still too long only its first frames
 * are kept. trace builds frames that alternate between an app class at even indices and
 * android.os.Handler at odd ones, named m0, m1 and so on, so the expected survivors can be read
 * from their method names.
 */
package stacktrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChainedStackTraceFilterTest {

    private static StackTraceElement[] trace(int depth) {
        StackTraceElement[] t = new StackTraceElement[depth];
        for (int i = 0; i < depth; i++) {
            t[i] = new StackTraceElement(i % 2 == 0 ? "app.Own" : "android.os.Handler", "m" + i, "F.java", i);
        }
        return t;
    }

    /** Drops the platform frames. */
    private static final StackTraceFilter OWN_FRAMES = t -> {
        List<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement e : t) {
            if (!e.getClassName().startsWith("android.")) {
                kept.add(e);
            }
        }
        return kept.toArray(new StackTraceElement[0]);
    };

    @Test
    public void shortTraceIsLeftAlone() {
        StackTraceElement[] t = trace(3);
        // assertSame shows that a 3-frame trace under the limit of 5 comes back as the same array,
        // not a copy.
        assertSame(t, new ChainedStackTraceFilter(5, OWN_FRAMES).filter(t));
    }

    @Test
    public void filterThatBringsTheTraceWithinTheLimitIsUsed() {
        StackTraceElement[] t = trace(8);
        StackTraceElement[] out = new ChainedStackTraceFilter(5, OWN_FRAMES).filter(t);
        // Eight frames keep m0, m2, m4 and m6 after the filter, and since 4 fits within 5 the
        // filtered trace is returned as it is.
        assertEquals(4, out.length);
        assertEquals("m6", out[3].getMethodName());
    }

    @Test
    public void traceStillTooLongIsCutToTheTopFrames() {
        StackTraceElement[] t = trace(20);
        StackTraceElement[] out = new ChainedStackTraceFilter(5, OWN_FRAMES).filter(t);
        // Twenty frames leave 10 own frames, which is still over 5, so the cut is applied to the
        // filtered trace and keeps its first five.
        assertEquals(5, out.length);
        assertArrayEquals(new String[] {"m0", "m2", "m4", "m6", "m8"},
                new String[] {out[0].getMethodName(), out[1].getMethodName(), out[2].getMethodName(),
                        out[3].getMethodName(), out[4].getMethodName()});
    }
}
