/*
 * Checks that one attribute set, read through two different styleable arrays, gives the dialog
 * reader and the select-control reader the same title, while each also reads its own flags. Both
 * tests run under Robolectric on a plain Application.
 */
package ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import app.ui.attributes2.SelectControlAttributes;
import com.cyridor.dispatch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * analytics.AttrIds has one "title" index for the select dialog and the select control: each
 * reader finds the title and its own flags in its own component's attribute array.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedAttributeIndicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Carries the attributes of both components at once, so each styleable array keeps only the
     * ones it declares. The values are strings, which the TypedArray converts, here to booleans
     * for the flags.
     */
    private AttributeSet attrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Pick one")
                .addAttribute(R.attr.multi_select, "true")
                .addAttribute(R.attr.multiple, "true")
                .addAttribute(R.attr.cancelable, "false")
                .build();
    }

    @Test
    public void dialogReadsItsTitleAndFlags() {
        DialogAttributes read = new DialogAttributes(context.obtainStyledAttributes(attrs(), R.styleable.OttoSelect));

        assertEquals("Pick one", read.getTitle());
        assertTrue(read.isMultiSelect());
        assertFalse(read.isDismissable());
    }

    @Test
    public void selectControlReadsTheSameTitleFromItsOwnArray() {
        // The same attribute set, indexed through SelectControlComponent instead of OttoSelect,
        // must still yield the title at its shared index.
        SelectControlAttributes read =
                new SelectControlAttributes(context.obtainStyledAttributes(attrs(), R.styleable.SelectControlComponent));

        assertEquals("Pick one", read.getTitle());
        assertTrue(read.getMultiple());
        assertFalse(read.isCancelable());
    }
}
