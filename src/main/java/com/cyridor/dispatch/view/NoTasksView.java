/*
 * Placeholder task panel that only inflates its layout. Every LocationDelegate callback is a no-op
 * or returns null or false, so it reacts neither to location, pause, selection, dialogs nor
 * activity results.
 */
package com.cyridor.dispatch.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyridor.dispatch.R;

import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.LocationDelegate;

import app.dispatch3.VehicleStatus;

public class NoTasksView extends FrameLayout implements LocationDelegate {

	public NoTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public NoTasksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_task_none, this);
		// Whether or not it runs in the layout editor, init ends after inflating, so both paths
		// show the same static layout.
		if (isInEditMode())
			return;

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setHost(ActivityHost presenter) {
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean handleSelection(VehicleStatus.ScheduleEntry entry) {
		// Always false whatever entry is passed, unlike the other task views, which return true
		// for entries they accept.
		return false;
	}

	@Override
	public Dialog createDialog(int id) {
		// No dialogs exist here, so every id yields null.
		return null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
