package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.merchant.CoreState;

/**
 * Stand-in for the card-reader SDK's state holder (the SDK's own build is not available). It keeps
 * the application context given at start and starts the SDK's own state (CoreState) with it.
 */
public final class SumUpState {
    private static Context context;

    private SumUpState() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        CoreState.init(context);
    }

    public static Context getContext() {
        return context;
    }
}
