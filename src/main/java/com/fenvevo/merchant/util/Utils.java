package com.fenvevo.merchant.util;

import android.text.TextWatcher;

/**
 * Helpers shared by the SDK's screens.
 */
public final class Utils {
    private Utils() {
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
