package com.fenvevo.merchant.reader.api;

import android.content.Context;

/**
 * Stand-in for the card-reader SDK's state holder (the SDK's own build is not available). It only
 * keeps the application context given at start.
 */
public final class SumUpState {
    private static Context context;

    private SumUpState() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
