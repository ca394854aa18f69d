/*
 * Runs a card payment for one client of a job through an external provider and reports the outcome
 * to the caller as the activity result. newIntent packs the job, client, amount and provider into
 * extras. onCreate looks up the cashier session and the client, then starts the payment through
 * the app's card payment handler and keeps the returned id. When the provider's screen hands
 * control back, onResume reads that id's status and finishes with OK or CANCELED, except for a
 * logged-in status, which leaves the activity open. The extras, the payment id and the paused flag
 * go into the saved state, so a recreated activity follows the same payment instead of starting
 * another.
 */
package com.cyridor.driver.payment.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.payment.card.CardPaymentHandler.PaymentProvider;
import com.cyridor.driver.payment.card.CardPaymentHandler.PaymentSession;

import payment.CashierSession;
import payment.ClientPayment;

public class CardInHandActivity extends DriverAppActivity {
	private DriverApp driverApp;
	private Bundle extras;
	private Integer paymentId;

	private long jobId;
	private long clientId;
	private long amount;

	private PaymentProvider provider;

	/**
	 * Set in onPause and cleared at the end of onResume, so the status check runs only when
	 * returning from another screen, not on the first resume after onCreate.
	 */
	private boolean paused = false;

	private ClientPayment client;

	public static Intent newIntent(Context ctx, long jobId, long clientId,
			long amount, PaymentProvider provider) {
		Intent i = new Intent(ctx, CardInHandActivity.class);
		i.putExtra("job_id", jobId);
		i.putExtra("client_id", clientId);
		i.putExtra("amount", amount);
		i.putExtra("provider", provider);

		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (provider.getDriver().handleResult(this, requestCode, resultCode,
				data)) {
			finish();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		driverApp = (DriverApp) this.getApplicationContext();
		// A fresh start reads the launch intent, while a recreation reads the copy saved in
		// onSaveInstanceState, so both paths share the parsing below.
		if (savedInstanceState == null)
			extras = this.getIntent().getExtras();
		else {
			extras = savedInstanceState.getBundle("extras");
			paused = savedInstanceState.getBoolean("paused");
		}

		jobId = extras.getLong("job_id");
		clientId = extras.getLong("client_id");
		amount = extras.getLong("amount");
		provider = (PaymentProvider) extras.getSerializable("provider");

		CashierSession session = driverApp.getPaymentManager()
				.getState(jobId);
		// With no cashier session for the job, or no status for the client, there is nothing to
		// pay, so the activity closes without setting a result.
		if (session == null) {
			this.finish();
			return;
		}

		client = session.getClientStatus(clientId);
		if (client == null) {
			this.finish();
			return;
		}

		// Only a fresh start begins a payment; a recreated activity reuses the saved id, so a
		// second payment is not started.
		if (savedInstanceState == null) {
			Integer res = null;
			try {
				res = driverApp.getCardPayments().startPayment(this, provider,
						new PaymentSession(client, amount));
			} catch (Exception e) {
				// Only a missing provider activity adds a reason extra; any other failure finishes
				// without setting a result.
				if (e instanceof ActivityNotFoundException) {
					Intent intent = this.getIntent();
					intent.putExtra("reason", "activity_not_found");
					this.setResult(Activity.RESULT_CANCELED, intent);
				}
				this.finish();
				return;
			}

			if (res == null) {
				this.finish();
				return;
			}

			paymentId = res;

		} else {
			paymentId = savedInstanceState.getInt("payment_id");
		}

	}

	@Override
	protected void onPause() {
		paused = true; // The payment status is checked in onResume

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (paused) {

			Intent intent = new Intent();
			switch (driverApp.getCardPayments().getStatus(paymentId)) {
			case SUCCEEDED:
				setResult(Activity.RESULT_OK, intent);
				this.finish();
				break;
			case FAILED:
				// Remember that the requested payment type failed for this client
				client.setFailedRequestedPaymentType(true);
				setResult(Activity.RESULT_CANCELED, intent);
				this.finish();
				break;
			case LOGGED_IN:
				setResult(Activity.RESULT_OK, intent);
				// The activity stays open
				break;
			default:
				setResult(Activity.RESULT_CANCELED, intent);
				this.finish();
			}

		}
		paused = false;

	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		b.putBundle("extras", extras);
		b.putInt("payment_id", paymentId);
		b.putBoolean("paused", paused);
	}

}
