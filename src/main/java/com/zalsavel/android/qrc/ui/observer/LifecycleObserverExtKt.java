package com.zalsavel.android.qrc.ui.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cl.v_2;

import ol.a_2;

public final class LifecycleObserverExtKt {
	/**
	 * Observes [lifecycle] and, once it reaches [Lifecycle.State.DESTROYED],
	 * removes the observer again and invokes [callback].
	 *
	 * @param lifecycle Lifecycle to observe.
	 * @param callback Invoked when the lifecycle is destroyed.
	 */
	public static final void doOnDestroy(final Lifecycle lifecycle, final a_2<v_2> callback) {
		// The observer detaches itself before the callback runs, so the callback fires at most
		// once.
		lifecycle.a(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				// Events whose m() is not DESTROYED are ignored.
				if (event.m() == Lifecycle.State.DESTROYED) {
					lifecycle.c(this);
					callback.a();
				}
			}
		});
	}
}
