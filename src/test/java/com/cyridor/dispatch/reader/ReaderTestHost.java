package com.cyridor.dispatch.reader;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.MainPreferenceActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Reaches the card reader settings of the started, signed-in app: main menu Settings, then its card reader entry. */
final class ReaderTestHost {
    private ReaderTestHost() {
    }

    static Intent openReaderSettings(Activity activity) {
        clickMenuEntry(activity, "Settings");
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        Preference entry = settings.findPreference(settings.getString(R.string.pref_main_key_torlatro_settings));
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }

    static void clickMenuEntry(Activity activity, String label) {
        View root = activity.getWindow().getDecorView();
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(0, 0, root.getWidth(), root.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, label)) {
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No menu entry " + label);
    }

    static boolean hasText(View view, String text) {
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
