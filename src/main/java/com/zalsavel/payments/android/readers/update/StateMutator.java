/*
 * Turns UpdateNotificationService.mutate into a two-argument Kotlin function that MutableState
 * calls on each state change, passing the previous and next states to the bound service.
 */
package com.zalsavel.payments.android.readers.update;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to UpdateNotificationService.mutate.
public final class StateMutator extends FunctionReferenceImpl implements Function2 {
	public StateMutator(Object receiver) {
		// Arity 2, the bound service as receiver, and the JVM signature of mutate are what
		// identify this reference.
		super(2, receiver, UpdateNotificationService.class, "mutate", "mutate(Lcom/zalsavel/payments/android/readers/update/UpdateNotificationService$State;Lcom/zalsavel/payments/android/readers/update/UpdateNotificationService$State;)V", 0);
	}

	@Override
	public Object invoke(Object previous, Object next) {
		mutate((UpdateNotificationService.State) previous, (UpdateNotificationService.State) next);
		return Unit.INSTANCE;
	}

	public final void mutate(UpdateNotificationService.State previous, UpdateNotificationService.State next) {
		// The receiver is the service passed to the constructor; the call goes through the
		// service's static bridge because mutate itself is private.
		UpdateNotificationService.onMutate((UpdateNotificationService) receiver, previous, next);
	}
}
