/*
 * Collects a customer's drawn signature for an account payment on a job, uploads it, and hands the
 * upload identifiers back to the caller. Callers build the launch intent with newIntent and decode
 * the returned intent with readResult, both using the same extra keys. onCreate loads the job and
 * client payment from the app's managers, fetches the account in the background and wires the pad
 * and buttons. The screen moves from drawing, to an approved preview once `signed` is true, to a
 * confirm step that streams upload stages and finishes on DONE. refreshViews recomputes the
 * visible controls from the pad contents and `signed`, and onDestroy releases subscriptions and
 * dialogs.
 */
package com.cyridor.driver.payment.signature;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.data.signature.SignatureUploadResponse;
import com.cyridor.driver.payment.CashierPaymentManager;

import app.dispatch3.Client;
import app.dispatch3.HailedJob;
import app.jobs.JobManager;
import app.jobs.SessionManager;
import app.money.MoneyFormat;
import io.reactivex.SingleObserver;
import app.payment.SignatureUploader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import app.serialize.BitmapUtils;
import app.serialize.CrashReporter;

import payment.ClientPayment;

public class AccountSignatureActivity extends DriverAppActivity {

	/**
	 * Keys shared by the launch intent (job, client, amount, order) and the result intent (id,
	 * fileref hash, amount); EXTRA_AMOUNT is used in both directions.
	 */
	private static final String EXTRA_JOB_ID = "EXTRA_JOB_ID";
	private static final String EXTRA_CLIENT_ID = "EXTRA_CLIENT_ID";
	private static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
	private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
	private static final String EXTRA_ID = "EXTRA_ID";
	private static final String EXTRA_FILEREF_HASH = "EXTRA_FILEREF_HASH";
	
	private long jobId;
	private long clientId;
	/**
	 * Taken from the launch intent; it is displayed, sent with the upload and copied into the
	 * result rather than read from the server response.
	 */
	private long amount;
	/**
	 * Holds -1 when the launch intent carries no order extra, because of the default used in
	 * onCreate.
	 */
	private long orderId;
	private HailedJob job;
	private ClientPayment clientPayment;
	private Client account;
	private CompositeDisposable disposables;
	private SignatureUploader uploader;
	/**
	 * Becomes true when the driver approves the drawing; setSigned is only ever called with true
	 * here, so the screen never returns to the pad.
	 */
	private boolean signed;
	private ProgressDialog progressDialog;
	private AlertDialog confirmDialog;
	@BindView(R.id.signaturePad) SignaturePad signaturePad;
	@BindView(R.id.signatureImage) ImageView signatureImage;
	@BindView(R.id.backButton) Button backButton;
	@BindView(R.id.clearButton) Button clearButton;
	@BindView(R.id.uploadProgressBar) ProgressBar uploadProgressBar;
	@BindView(R.id.approveButton) Button approveButton;
	@BindView(R.id.confirmButton) Button confirmButton;
	@BindView(R.id.accountText) TextView accountText;
	@BindView(R.id.accountProgressBar) ProgressBar accountProgressBar;
	@BindView(R.id.amountText) TextView amountText;
	@BindView(R.id.signeeEditText) EditText signeeEditText;

	/**
	 * Values returned to the caller; built from the upload response in finishWithResult and
	 * rebuilt from extras in readResult.
	 */
	public static class SignatureResult {
		public final String id;
		public final String filerefHash;
		public final long amount;

		public SignatureResult(String id, String filerefHash, long amount) {
			this.id = id;
			this.filerefHash = filerefHash;
			this.amount = amount;
		}
	}

	/**
	 * Nulling the field lets showProgress create a fresh dialog later and makes a second call,
	 * such as onError followed by onDestroy, do nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The id comes from the prepare step's signature and the hash from the upload metadata;
	 * RESULT_OK is set only here, so leaving any other way gives the caller the platform's default
	 * cancelled result.
	 */
	private void finishWithResult(SignatureUploadResponse response) {
		SignatureResult result = new SignatureResult(response.prepareResponse.signature._id, response.metadata.fileref_hash, amount);
		setResult(RESULT_OK, buildResultIntent(result));
		finish();
	}

	private static Intent buildResultIntent(SignatureResult result) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ID, result.id);
		intent.putExtra(EXTRA_FILEREF_HASH, result.filerefHash);
		intent.putExtra(EXTRA_AMOUNT, result.amount);
		return intent;
	}

	public static Intent newIntent(Context context, long jobId, long clientId, long amount, long orderId) {
		Intent intent = new Intent(context, AccountSignatureActivity.class);
		intent.putExtra(EXTRA_JOB_ID, jobId);
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		intent.putExtra(EXTRA_AMOUNT, amount);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		return intent;
	}

	/**
	 * Shows an indeterminate dialog only if none is open, so repeated GETTING_JWT stages cannot
	 * stack dialogs.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, getString(R.string.Processing_signature), null, true);
		}
	}

	private void refreshViews() {
		// Returns early once the activity is finishing, since the account request can call this
		// after finish.
		if (isFinishing()) return;

		Fare fare = clientPayment.getFare();
		// The formatter can be null; then the plain number is shown with the currency upper-cased,
		// e.g. "12.50" with "eur" becomes "12.50 EUR".
		MoneyFormat.AmountFormatter formatter = MoneyFormat.findFormatter(fare.currency);
		if (account != null) {
			accountText.setText(account.companyName);
			accountProgressBar.setVisibility(View.INVISIBLE);
			accountText.setVisibility(View.VISIBLE);
		} else {
			accountProgressBar.setVisibility(View.VISIBLE);
			accountText.setVisibility(View.INVISIBLE);
		}
		String fareText = MoneyFormat.formatTwo(amount);
		amountText.setText(formatter != null
				? formatter.format(fareText)
				: fareText + " " + fare.currency.toUpperCase());

		// isSigned means the pad has strokes, unlike `signed`, which means approved; Clear shows
		// only with strokes and before approval, while Approve is enabled whenever strokes exist.
		boolean isSigned = !signaturePad.isEmpty();
		clearButton.setVisibility(!isSigned || this.signed ? View.INVISIBLE : View.VISIBLE);
		approveButton.setEnabled(isSigned);
		signatureImage.setVisibility(this.signed ? View.VISIBLE : View.GONE);
		confirmButton.setVisibility(this.signed ? View.VISIBLE : View.GONE);
		signaturePad.setVisibility(this.signed ? View.GONE : View.VISIBLE);
		approveButton.setVisibility(this.signed ? View.GONE : View.VISIBLE);
		signeeEditText.setEnabled(!this.signed);
	}

	// Upload stages fill the progress bar in steps 1..4
	private void updateUploadProgress(SignatureUploader.UploadProgress.Stage stage) {
		// GETTING_JWT opens the progress dialog and DONE closes it; the middle stages only advance
		// the bar, and any other stage resets it to 0.
		int progress;
		switch (stage) {
			case DONE:
				dismissProgress();
				progress = 4;
				break;
			case GETTING_JWT:
				showProgress();
				progress = 1;
				break;
			case PREPARING_SIGNATURE:
				progress = 2;
				break;
			case UPLOADING_SIGNATURE:
				progress = 3;
				break;
			default:
				progress = 0;
				break;
		}
		uploadProgressBar.setProgress(progress);
	}

	/**
	 * Missing extras yield null strings and an amount of 0.
	 */
	public static SignatureResult readResult(Intent intent) {
		return new SignatureResult(
				intent.getStringExtra(EXTRA_ID),
				intent.getStringExtra(EXTRA_FILEREF_HASH),
				intent.getLongExtra(EXTRA_AMOUNT, 0));
	}

	private void setSigned(boolean signed) {
		// The dialog appears only on the false-to-true change, so setting true again does not open
		// it twice.
		if (this.signed != signed && signed) {
			showConfirmationDialog();
		}
		this.signed = signed;
		refreshViews();
	}

	public void showConfirmationDialog() {
		// Skips a dialog that is already showing; the dialog cannot be cancelled, so the driver
		// must press OK.
		if (confirmDialog != null && confirmDialog.isShowing()) return;
		confirmDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.Driver_confirmation)
				.setMessage(R.string._signature_pass_to_driver_info)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create();
		confirmDialog.show();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signature);
		ButterKnife.bind(this);

		// Job, client and amount default to 0 when absent.
		jobId = getIntent().getLongExtra(EXTRA_JOB_ID, 0);
		clientId = getIntent().getLongExtra(EXTRA_CLIENT_ID, 0);
		amount = getIntent().getLongExtra(EXTRA_AMOUNT, 0);
		orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);

		DriverApp app = DriverApp.fromActivity(this);
		JobManager jobManager = app.getJobManager();
		CashierPaymentManager paymentManager = app.getPaymentManager();
		SessionManager sessionManager = app.getSessionManager();
		// Both lookups must succeed for these ids, because job.client and clientPayment.getFare()
		// are used below without null checks.
		job = jobManager.getJob(jobId);
		clientPayment = paymentManager.getState(jobId).getClientStatus(clientId);
		disposables = new CompositeDisposable();
		uploader = new SignatureUploader(sessionManager);
		// The signee field starts with the payer's name and is not reset afterwards.
		signeeEditText.setText("");
		signeeEditText.append(job.client.name);

		// Fetched on the io scheduler and delivered on the main thread; the subscription sits in
		// `disposables` so onDestroy cancels it if still pending.
		jobManager.requestAccount(job)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<JobManager.AccountResult>() {
					Disposable disposable;

					// Removing before disposing keeps finished subscriptions out of the composite.
					private void dispose() {
						disposables.remove(disposable);
						disposable.dispose();
					}

					@Override public void onSubscribe(Disposable d) {
						disposable = d;
						disposables.add(disposable);
					}

					@Override public void onSuccess(JobManager.AccountResult result) {
						account = result.account;
						refreshViews();
						dispose();
					}

					@Override public void onError(Throwable e) {
						dispose();
					}
				});

		signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override public void onStartSigning() {
				refreshViews();
			}

			@Override public void onSigned() {
				refreshViews();
			}

			// Updates only the two controls that depend on strokes instead of running a full
			// refresh.
			@Override public void onClear() {
				clearButton.setVisibility(View.INVISIBLE);
				approveButton.setEnabled(false);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				signaturePad.clear();
			}
		});

		approveButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Bitmap signature = signaturePad.getSignatureBitmap();
				// The mutable ARGB_8888 copy lets invertColors change pixels; only this inverted
				// copy is shown as the preview.
				signature = signature.copy(Bitmap.Config.ARGB_8888, true);
				BitmapUtils.invertColors(signature);
				signatureImage.setImageBitmap(signature);
				setSigned(true);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The upload reads the pad's bitmap again, not the inverted preview copy.
				Bitmap signature = signaturePad.getSignatureBitmap();
				DisposableObserver<SignatureUploader.UploadProgress> observer = new DisposableObserver<SignatureUploader.UploadProgress>() {

					private void cleanup() {
						disposables.remove(this);
						dispose();
					}

					@Override public void onNext(SignatureUploader.UploadProgress progress) {
						switch (progress.stage) {
							case DONE:
								updateUploadProgress(progress.stage);
								finishWithResult(progress.response);
								break;
							default:
								updateUploadProgress(progress.stage);
								break;
						}
					}

					@Override public void onComplete() {
						cleanup();
					}

					@Override public void onError(Throwable e) {
						// Errors are logged and the dialog closed; the screen stays in the signed state.
						CrashReporter.logException(e);
						dismissProgress();
						cleanup();
					}
				};
				// Tracking the observer lets onDestroy cancel an upload in progress; cleanup
				// removes it when the stream ends.
				disposables.add(observer);
				// An order id of -1 means there is no order
				uploader.upload(orderId == -1 ? "" : Long.toString(orderId), Long.toString(jobId), clientPayment.getFare().currency, amount, signeeEditText.getText().toString(), signature)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(observer);
			}
		});
	}

	@Override protected void onDestroy() {
		// Disposing cancels a pending account request or upload, so no callback touches views
		// after destruction; the dialogs are dismissed so their windows do not outlive the
		// activity.
		disposables.dispose();
		dismissProgress();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override protected void onResume() {
		super.onResume();
		// Re-syncs the controls with the pad and `signed` each time the screen returns to the
		// foreground.
		refreshViews();
	}
}
