/*
 * Shows either a yes/no pair or a single OK button under a title and message, both given as string
 * resource IDs. Yes and OK pass the tap to an optional listener and then dismiss. The constructor
 * only stores the IDs, listener and mode. Views are bound when the layout is inflated, and onShown
 * applies texts, button handlers and visibility each time the dialog is shown.
 */
package com.cyridor.driver.app.alert;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.dispatch.R;

import app.dialog.LayoutDialog;

public abstract class AbstractChoiceAlertDialog extends LayoutDialog {
	@BindView(R.id.titleText)
	TextView titleText;

	@BindView(R.id.messageText)
	TextView messageText;
	@BindView(R.id.noButton)
	Button noButton;
	@BindView(R.id.yesButton)
	Button yesButton;
	@BindView(R.id.okButton)
	Button okButton;
	private View.OnClickListener listener;
	private boolean singleButtonMode;
	private int titleResId, messageResId;

	public AbstractChoiceAlertDialog(Activity activity, int titleStrId, int messageStrId, View.OnClickListener listener, boolean singleButtonMode) {
		super(activity, R.layout.alert_dialog_choice);
		this.titleResId = titleStrId;
		this.messageResId = messageStrId;
		this.listener = listener;
		this.singleButtonMode = singleButtonMode;
	}

	@Override
	protected final void onViewInflated(View dialogView) {
		ButterKnife.bind(this, dialogView);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onDismissed() {
	}

	@Override
	protected void onShown() {
		titleText.setText(titleResId);
		messageText.setText(messageResId);

		// No cancels without reaching the listener, so callers hear only about positive choices.
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchClick(v);
				dismiss();
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchClick(v);
				dismiss();
			}
		});

		// A single OK button replaces the yes/no pair
		if (singleButtonMode) {
			noButton.setVisibility(View.GONE);
			yesButton.setVisibility(View.GONE);
		} else {
			okButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With a null listener, yes and OK just close the dialog.
	 */
	public void dispatchClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
