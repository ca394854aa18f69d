/*
 * Checks that OttoPagerIndicatorAttributes reads its values from a TypedArray obtained with the
 * OttoPagerIndicator styleable. The first test sets three attributes through Robolectric's
 * AttributeSet builder and expects them back. The second sets none and expects the defaults,
 * including colors resolved from ColorRes through ContextCompat.
 */
package ui.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import androidx.core.content.ContextCompat;
import analytics.ColorRes;
import com.cyridor.dispatch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The indicator's attributes are read at the indices analytics.AttrIds names, with its defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OttoPagerIndicatorAttributesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheAttributesThatAreSet() {
        // The values are given as strings, and obtainStyledAttributes converts them to the
        // integer, boolean and text that the getters read.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotCount, "3")
                .addAttribute(R.attr.looping, "true")
                .addAttribute(R.attr.title, "Step")
                .build();

        OttoPagerIndicatorAttributes read =
                new OttoPagerIndicatorAttributes(context.obtainStyledAttributes(attrs, R.styleable.OttoPagerIndicator));

        assertEquals(3, read.getDotCount());
        assertTrue(read.isLooping());
        assertEquals("Step", read.getTitle());
    }

    @Test
    public void missingAttributesTakeTheDefaults() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();

        OttoPagerIndicatorAttributes read =
                new OttoPagerIndicatorAttributes(context.obtainStyledAttributes(attrs, R.styleable.OttoPagerIndicator));

        // With nothing set, the dot count falls back to 5 and looping to false.
        assertEquals(5, read.getDotCount());
        assertFalse(read.isLooping());
        // Defaults are compared as resolved color ints, so the check follows the resource values
        // rather than fixed numbers.
        assertEquals(ContextCompat.getColor(context, ColorRes.otto_blue), read.getSelectedColor());
        assertEquals(ContextCompat.getColor(context, ColorRes.otto_paper_opaque), read.getUnselectedColor());
    }
}
