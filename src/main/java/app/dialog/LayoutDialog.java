/*
 * Base class for dialogs built from a layout resource. show inflates the layout into a themed,
 * cancelable AlertDialog, hands the view to the subclass, then wires the show, cancel and dismiss
 * callbacks to the abstract hooks. Each show call builds a fresh dialog, and cancel and dismiss
 * act only while one is showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.cyridor.dispatch.R;

public abstract class LayoutDialog {

	private androidx.appcompat.app.AlertDialog	dialog;
	private int									layoutId;
	private Activity							activity;

	public LayoutDialog(Activity activity, int layout_id)
	{
		this.activity = activity;
		layoutId = layout_id;
	}

	public void cancel()
	{
		if(isShowing())
		{
			dialog.cancel();
		}
	}

	public void dismiss()
	{
		if(isShowing())
		{
			dialog.dismiss();
		}
	}

	public Activity getActivity()
	{
		return activity;
	}

	public boolean isShowing()
	{
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * Does nothing while a dialog is already showing, so repeated calls never stack dialogs.
	 */
	public void show()
	{
		if (!isShowing())
		{
			LayoutInflater inflater = this.activity.getLayoutInflater();
			// The layout is inflated without a parent view.
			View view = inflater.inflate(layoutId, null);

			dialog = new androidx.appcompat.app.AlertDialog.Builder( new ContextThemeWrapper(activity, R.style.myDialog) )
					.setCancelable(true).setView(view).create();

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface di) {
					LayoutDialog.this.onDismissed();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface di) {
					LayoutDialog.this.onCancelled();
				}
			});

			// onViewInflated runs before dialog.show, so subclasses can bind their views before
			// onShown fires.
			this.onViewInflated(view);

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					LayoutDialog.this.onShown();
				}
			});

			dialog.show();
		}
	}

	protected abstract void onViewInflated(View view);

	protected abstract void onCancelled();

	protected abstract void onDismissed();

	protected abstract void onShown();

}
