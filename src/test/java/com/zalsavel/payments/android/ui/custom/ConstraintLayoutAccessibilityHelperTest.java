/*
 * Checks how the helper speaks for the views it references. It places a labelled text view, a
 * visible group and a hidden group in one ConstraintLayout with ids 1, 2 and 3, and adds the
 * helper to the same layout. Populating a focus event collects the helper's spoken text from those
 * views. updatePreLayout then marks the referenced views so the screen reader does not reach them
 * on its own.
 */
package com.zalsavel.payments.android.ui.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The helper speaks for the views it references: a content description in place of a view's own
 * text, a visible group's children read one by one, a hidden group's children left out, and the
 * referenced views kept away from the screen reader themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstraintLayoutAccessibilityHelperTest {

    @Test
    public void readsTheReferencedViewsAsOneElement() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        TextView label = text(activity, layout, 1, "Fare");
        label.setContentDescription("Fare to pay");
        LinearLayout shown = group(activity, layout, 2, "12 kr");
        LinearLayout hidden = group(activity, layout, 3, "tip");
        hidden.setVisibility(View.GONE);
        // Built with a null attribute set; the referenced ids are set only after the helper has
        // been added to the layout that holds those views.
        ConstraintLayoutAccessibilityHelper helper = new ConstraintLayoutAccessibilityHelper(activity, null);
        layout.addView(helper);
        helper.setReferencedIds(new int[] {1, 2, 3});

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // One text is collected for each view, in id order. The label's content description "Fare
        // to pay" replaces its own text "Fare", the visible group gives its child's "12 kr", and
        // the GONE group adds nothing.
        helper.onPopulateAccessibilityEvent(event);
        // The label and the visible group's child both end up not important for accessibility, so
        // a screen reader hears them only through the helper.
        helper.updatePreLayout(layout);

        assertEquals("[Fare to pay, 12 kr]", event.getText().toString());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, label.getImportantForAccessibility());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, shown.getChildAt(0).getImportantForAccessibility());
    }

    /**
     * Takes any ViewGroup as parent, so it serves both for the top-level label and for the single
     * child inside a group.
     */
    private static TextView text(Activity activity, android.view.ViewGroup parent, int id, String text) {
        TextView view = new TextView(activity);
        view.setId(id);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    /**
     * Wraps one text view, which gets a generated id, in a LinearLayout; the group's own id is the
     * one the helper references.
     */
    private static LinearLayout group(Activity activity, ConstraintLayout layout, int id, String text) {
        LinearLayout group = new LinearLayout(activity);
        group.setId(id);
        text(activity, group, View.generateViewId(), text);
        layout.addView(group);
        return group;
    }
}
