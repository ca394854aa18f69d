/*
 * Keeps a table of in-flight card payments keyed by a local id and routes each payment to the
 * provider driver that PaymentProvider names. startPayment registers a PaymentSession under the
 * next counter value, marks it NONE and asks the driver to start. Drivers report back through
 * complete or completeWithAmount, which add a payment entry to the client on the first success and
 * store the status. getStatus lets the activity poll that status when it regains focus. The
 * counter is static and shared by every instance, while each instance has its own session table.
 */
package com.cyridor.driver.payment.card;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.payment.square.SquarePaymentHandler;
import app.payment4.GoSwiffPaymentHandler;
import app.serialize.CrashReporter;
import app.sumup.SumUpProvider;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.PaymentTypeResolver;
import payment.ClientPayment;
import zalsavo.ZalsaVoManager;

import java.util.HashMap;

public class CardPaymentHandler {

	/**
	 * Incremented before use, so the first payment id is 1.
	 */
	public static int paymentCounter;

	private DriverApp driverApp;

	private HashMap<Integer, PaymentSession> sessions = new HashMap();

	public enum PaymentStatus2 {
		NONE, CANCELED, FAILED, LOGGED_IN, SUCCEEDED
	}

	public static class PaymentSession {
		public final ClientPayment client;

		public final long amount;

		private PaymentStatus2 status;

		public PaymentSession(ClientPayment client, long amount) {
			this.client = client;
			this.amount = amount;
		}

		public PaymentStatus2 getStatus() {
			return status;
		}

		public void setStatus(PaymentStatus2 status) {
			this.status = status;
		}

	}

	public static interface PaymentProviderDriver {
		public void start(Integer paymentId, Activity activity,
				PaymentSession session);

		public boolean handleResult(Activity activity, int requestCode,
				int resultCode, Intent data);
	}

	public static enum PaymentProvider {
		SUMUP(new SumUpProvider("YOUR_SUMUP_AFFILIATE_KEY")),
		GOSWIFF(new GoSwiffPaymentHandler()),
		SQUARE(new SquarePaymentHandler()),
		TORLATRO(new ZalsaVoManager());

		private PaymentProviderDriver driver;

		private PaymentProvider(PaymentProviderDriver driver) {
			this.driver = driver;
		}

		public PaymentProviderDriver getDriver() {
			return driver;
		}
	}

	public Integer startPayment(Activity activity, PaymentProvider provider,
			PaymentSession session) {

		driverApp = (DriverApp) activity.getApplicationContext();

		Integer localPaymentId = new Integer(++paymentCounter);
		sessions.put(localPaymentId, session);

		try {
			// Set before start(), so a status reported during start() is kept.
			session.setStatus(PaymentStatus2.NONE);
			provider.getDriver().start(localPaymentId, activity, session);
			return paymentCounter;
		} catch (Exception ex) {
			CrashReporter.logException(ex);
			ex.printStackTrace();
			// On failure the session is dropped from the table, so its id reads as NONE, and the
			// exception is rethrown to the caller.
			sessions.remove(localPaymentId);
			throw ex;
		}

	}

	/**
	 * An unknown id reads as NONE.
	 */
	protected PaymentStatus2 getStatus(Integer paymentId) {
		PaymentSession session = sessions.get(paymentId);
		if (session == null)
			return PaymentStatus2.NONE;
		else
			return session.getStatus();
	}

	public void complete(Integer paymentId, PaymentStatus2 status,
			String subTitle) {
		PaymentSession session = sessions.get(paymentId);
		if (session != null) {
			if (status == PaymentStatus2.SUCCEEDED
					&& session.getStatus() != PaymentStatus2.SUCCEEDED) {
				// Only add the payment entry if the payment succeeds and the
				// status is not already succeeded
				PaymentEntry pe = new PaymentEntry();
				pe.amount = session.amount;
				pe.type = 5;
				pe.desc.title = PaymentTypeResolver.getTypeLabel(driverApp, 5);
				pe.desc.sub_title = subTitle;

				session.client.addPaymentEntry(pe);
			}

			// Any reported status overwrites the previous one, including a failure reported after
			// a success.
			session.setStatus(status);
		}

		// The failure message is shown even when the id has no session.
		if (status == PaymentStatus2.FAILED && subTitle != null) {
			Toast.makeText(driverApp, subTitle, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works like complete, but records the amount the driver reports instead of the session's
	 * requested amount, and shows no message on failure.
	 */
	public void completeWithAmount(Integer paymentId, PaymentStatus2 status,
			String subTitle, long amount) {
		PaymentSession session = sessions.get(paymentId);
		if (session != null) {
			if (status == PaymentStatus2.SUCCEEDED
					&& session.getStatus() != PaymentStatus2.SUCCEEDED) {
				// Only add the payment entry if the payment succeeds and the
				// status is not already succeeded
				PaymentEntry pe = new PaymentEntry();
				pe.amount = amount;
				pe.type = 5;
				pe.desc.title = PaymentTypeResolver.getTypeLabel(driverApp, 5);
				pe.desc.sub_title = subTitle;

				session.client.addPaymentEntry(pe);
			}

			session.setStatus(status);
		}
	}
}
