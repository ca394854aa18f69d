/*
 * A Binder that the update notification service returns from onBind; a bound client's show call is
 * passed straight to that service.
 */
package com.zalsavel.payments.android.readers.update;

import android.os.Binder;

import notification.UpdateNotification;
import notification.UpdateNotificationHandler;

public final class ServiceBinder extends Binder implements UpdateNotificationHandler {
	private final UpdateNotificationService service;

	public ServiceBinder(UpdateNotificationService updateNotificationService) {
		this.service = updateNotificationService;
	}

	@Override
	public void show(UpdateNotification updateNotification) {
		// The service posts the notification to its events loop, so this call returns before the
		// state changes.
		this.service.show(updateNotification);
	}
}
