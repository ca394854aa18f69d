/*
 * Adapts the activity's transition-table lookup to a Kotlin two-argument function, so
 * beginTransition can ask for a transit code for each pair of outgoing and incoming fragment
 * classes.
 */
package com.zalsavel.payments.android.ui.readers;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function2;

public final class TransitionResolver
        implements Function2<Class<? extends Fragment>, Class<? extends Fragment>, Integer> {
    /**
     * Typed as Object and cast on every call; a receiver that is not a CardReadersActivity throws
     * ClassCastException at invoke.
     */
    private final Object receiver;

    public TransitionResolver(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final Integer invoke(Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment) {
        return CardReadersActivity.onGetTransition((CardReadersActivity) this.receiver, fromFragment, toFragment);
    }
}
