package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.merchant.CoreState;

/**
 * The card-reader SDK's start, called once by the merchant's app: it starts the SDK's own state
 * (CoreState) with the app's context.
 */
public final class SumUpState {
    private SumUpState() {
    }

    public static void init(Context ctx) {
        CoreState.init(ctx);
    }
}
