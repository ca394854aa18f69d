/*
 * Captures each line a Logger writes through a recording Writer that joins priority, tag and
 * message with spaces, and checks when lines get written.
 */
package app.logging3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Loggers made by Logger.create: tags, the enabled switch and the writer they inherit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    private final List<String> lines = new ArrayList<>();

    private Logger.Writer recorder() {
        return (priority, tag, message, throwable) -> lines.add(priority + " " + tag + " " + message);
    }

    @Test
    public void writesNothingUntilEnabled() {
        Logger logger = Logger.Companion.create("Reader");
        logger.setWriter(recorder());
        // A newly created logger is disabled, so this debug call writes nothing.
        logger.debug("off", null);
        assertTrue(lines.isEmpty());

        logger.setEnabled(true);
        logger.w("on", null);
        assertEquals("WARN Reader on", lines.get(0));
    }

    @Test
    public void childJoinsTagsAndInheritsWriterAndSwitch() {
        Logger parent = Logger.Companion.create("Reader");
        parent.setWriter(recorder());
        parent.setEnabled(true);

        // The child uses the parent's writer and enabled switch, and its tag is the parent's tag
        // and its own joined by a colon.
        Logger child = parent.get("Transport");
        child.e("lost", null);
        // An info call with a null message writes no line, so only the error line is recorded.
        child.info(null, null);
        assertEquals(1, lines.size());
        assertEquals("ERROR Reader:Transport lost", lines.get(0));
    }
}
