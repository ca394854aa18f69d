/*
 * Test helpers that walk a view tree depth first. find returns the first view of a type, and
 * hasText matches a TextView's whole text. The click helpers combine them to tap a RecyclerView
 * row, then idle the main looper so the click's posted work runs.
 */
package com.cyridor.dispatch.devices;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

/** Finds and clicks a main menu entry of the started app, or a row of a list, by its label. */
final class DevicesTestHost {
    private DevicesTestHost() {
    }

    static void clickMenuEntry(Activity activity, String label) {
        View root = activity.getWindow().getDecorView();
        // The first RecyclerView in the window is taken as the menu.
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView keeps holders only for laid-out rows. So each position is scrolled
            // to, then the list is measured and laid out at the decor view's size, so that
            // position i has a holder.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(0, 0, root.getWidth(), root.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A holder can still be null if position i was not laid out; such a row is skipped.
            if (holder != null && hasText(holder.itemView, label)) {
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No menu entry " + label);
    }

    /** Taps the row of the list, as laid out on the screen, that shows the text. */
    static void clickRow(View root, String text) {
        RecyclerView list = find(root, RecyclerView.class);
        // Unlike clickMenuEntry, only rows now laid out are searched; rows scrolled out of view
        // are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals needs the whole text to match, not just a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the outermost match wins; null is
        // returned when none exists.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
