/*
 * Runs a card payment through the Square app. start converts the session amount, resolves the
 * currency and launches Square with request code 1, and handleResult reads the Intent returned for
 * that code. The amount sent is kept in requestedAmount between the two calls, so handleResult
 * reports the amount from the latest start on this instance. Outcomes are shown in an OK dialog on
 * the activity tracked as "CashierPaymentActivity" when it is found. Success or failure is
 * recorded through the app's card payments object.
 */
package app.payment.square;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.payment.card.CardPaymentHandler;

import square.SquareClient;
import squaresdk.SquareCurrency;
import squaresdk.SquareTransaction;

import java.util.concurrent.TimeUnit;

public class SquarePaymentHandler implements CardPaymentHandler.PaymentProviderDriver {

	private int requestedAmount;

	private void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener callback) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, callback)
				.show();
	}

	@Override
	public void start(final Integer paymentCounter, final Activity activity, CardPaymentHandler.PaymentSession session) {
		final DriverApp app = (DriverApp)activity.getApplication();
		final SquareClient square = app.getSquareClient();
		// The long division truncates before the int cast, so a session amount of 1234 is sent as
		// 123 and its last digit is dropped.
		int amount = (int)(session.amount/10L);
		SquareCurrency currency;
		String currencyCode = session.client.getSettings().currency.toUpperCase();
		try {
			// Enum.valueOf needs the exact constant name, hence the upper-casing above; an unknown
			// code throws IllegalArgumentException.
			currency = SquareCurrency.valueOf(currencyCode);
		} catch (IllegalArgumentException e) {
			final DriverAppActivity dialogActivity = app.getActivityTracker().findByName("CashierPaymentActivity");
			final String title = activity.getString(R.string.Error);
			final String msg = activity.getString(R.string.transaction_state_error_currency_not_supported) + ": \"" + currencyCode + "\"";
			if (dialogActivity != null) {
				showDialog(dialogActivity, title, msg, null);
			}
			// The exception is rethrown after the optional dialog, so start ends without launching
			// Square and the caller sees the failure.
			throw e;
		}
		SquareTransaction ti = new SquareTransaction.SquareTransactionBuilder(amount, currency)
				.setTimeout(200*16, TimeUnit.MILLISECONDS)
				.setMetadata(Integer.toString(amount)) // requested amount, in the units sent to Square
				.build();
		// Set only after the transaction builds, so a currency failure leaves the previous value
		// in place.
		requestedAmount = amount;
		try {
			Intent i = square.createIntent(ti);
			// Request code 1 is the value handleResult checks to recognise Square's reply.
			activity.startActivityForResult(i, 1);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the Intent, the user sees the not-installed message and is
			// sent to the install page; no payment status is recorded on this path.
			final String title = activity.getString(R.string.Error);
			String msg = activity.getString(R.string._square_not_installed);
			final DriverAppActivity dialogActivity = app.getActivityTracker().findByName("CashierPaymentActivity");
			if (dialogActivity != null) {
				showDialog(dialogActivity, title, msg, null);
			}
			square.openInstallPage();
		}
	}

	@Override
	public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
		final DriverApp app = (DriverApp)activity.getApplication();
		final DriverAppActivity dialogActivity = app.getActivityTracker().findByName("CashierPaymentActivity");
		final SquareClient square = app.getSquareClient();
		if (requestCode == 1) {
			String title, msg;
			// A null Intent returns true after only a dialog; complete is not called, so the
			// payment keeps whatever status it had.
			if (data == null) {
				title = activity.getString(R.string.Error);
				msg = activity.getString(R.string._square_uninstalled_or_crashed);
				if (dialogActivity != null) {
					showDialog(dialogActivity, title, msg, null);
				}
				return true;
			}
			if (resultCode == Activity.RESULT_OK) {
				final SquareTransaction.SquareTransactionResult sr = square.parseSuccess(data);
				title = activity.getString(R.string.Success);
				msg = activity.getString(R.string.client_transaction_id_c) + " " + sr.transactionId;
				if (dialogActivity != null) {
					showDialog(dialogActivity, title, msg, null);
				}
				// Multiplying by 10 restores the session's units but not a dropped digit: a 1234
				// session sent as 123 is recorded as 1230.
				long amount = requestedAmount * 10L;
				app.getCardPayments().completeWithAmount(CardPaymentHandler.paymentCounter, CardPaymentHandler.PaymentStatus2.SUCCEEDED, "Square " + sr.transactionId, amount);
			} else {
				// Every non-OK result code is recorded as FAILED, and this happens before the
				// error is parsed.
				app.getCardPayments().complete(CardPaymentHandler.paymentCounter, CardPaymentHandler.PaymentStatus2.FAILED, null);
				final SquareTransaction.SquareTransactionError sr = square.parseError(data);
				msg = sr.description;
				// For a transaction already in progress, Square's description is replaced, and
				// pressing OK opens the Square app so the current transaction can be finished.
				if (sr.code == SquareTransaction.SquareErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
					title = activity.getString(R.string.A_transaction_is_already_in_progress);
					msg = activity.getString(R.string._square_complete_current_transaction);
					if (dialogActivity != null) {
						showDialog(dialogActivity, title, msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								square.openApp();
							}
						});
					}
				} else {
					title = activity.getString(R.string.Error);
					if (dialogActivity != null) {
						showDialog(dialogActivity, title, msg, null);
					}
				}
			}
			return true;
		}
		// Any other request code is not Square's: the payment status is left untouched and false
		// returns it as not handled.
		return false;
	}
}
