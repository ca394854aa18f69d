package com.zalsavel.android.qrc.ui.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class LifecycleObserverExtKt {
	/**
	 * Observes [lifecycle] and, once it reaches [Lifecycle.State.DESTROYED],
	 * removes the observer again and invokes [callback].
	 *
	 * @param lifecycle Lifecycle to observe.
	 * @param callback Invoked when the lifecycle is destroyed.
	 */
	public static final void doOnDestroy(final Lifecycle lifecycle, final Function0<Unit> callback) {
		// The observer detaches itself before the callback runs, so the callback fires at most
		// once.
		lifecycle.addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				// Events whose getTargetState() is not DESTROYED are ignored.
				if (event.getTargetState() == Lifecycle.State.DESTROYED) {
					lifecycle.removeObserver(this);
					callback.invoke();
				}
			}
		});
	}
}
