package com.fenvevo.merchant.util;

import android.text.TextWatcher;

import com.fenvevo.merchant.CoreState;

/**
 * Helpers shared by the SDK's screens.
 */
public final class Utils {
    private Utils() {
    }

    /** The number the text holds, or 0 when it holds none. */
    public static int asInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A string of the SDK's resources. */
    public static String getString(int resId) {
        return CoreState.Instance().getContext().getString(resId);
    }

    /** A text watcher that only wants the text once it has changed. */
    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
