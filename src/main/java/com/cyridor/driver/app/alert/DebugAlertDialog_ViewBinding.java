/*
 * Fills the debug dialog's ten view fields from its inflated layout by ID, and nulls them all on
 * unbind, guarding against clearing twice.
 */
package com.cyridor.driver.app.alert;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class DebugAlertDialog_ViewBinding implements Unbinder {
	private DebugAlertDialog target;

	/**
	 * Every lookup is required, so the layout must contain all ten IDs with the expected widget
	 * classes. Otherwise binding throws before the dialog attaches any listener.
	 */
	public DebugAlertDialog_ViewBinding(DebugAlertDialog target, View source) {
		this.target = target;

		target.useAuthServerCheckbox = Utils.findRequiredViewAsType(source, R.id.useAuthServerCheckBox, "field 'useAuthServerCheckbox'", CheckBox.class);
		target.serverRadioGroup = Utils.findRequiredViewAsType(source, R.id.serverRadioGroup, "field 'serverRadioGroup'", RadioGroup.class);
		target.serverProductionRadioButton = Utils.findRequiredViewAsType(source, R.id.serverProductionRadioButton, "field 'serverProductionRadioButton'", RadioButton.class);
		target.serverReleaseCandidateRadioButton = Utils.findRequiredViewAsType(source, R.id.serverReleaseCandidateRadioButton, "field 'serverReleaseCandidateRadioButton'", RadioButton.class);
		target.serverTestRadioButton = Utils.findRequiredViewAsType(source, R.id.serverTestRadioButton, "field 'serverTestRadioButton'", RadioButton.class);
		// serviceServer is only shown or hidden, so it is fetched as a plain View with no class
		// check.
		target.serviceServer = Utils.findRequiredView(source, R.id.serviceServer, "field 'serviceServer'");
		target.serviceServerAddressEditText = Utils.findRequiredViewAsType(source, R.id.serviceServerAddressEditText, "field 'serviceServerAddressEditText'", EditText.class);
		target.retainSettingsCheckBox = Utils.findRequiredViewAsType(source, R.id.retainSettingsCheckBox, "field 'retainSettingsCheckBox'", CheckBox.class);
		target.resetButton = Utils.findRequiredViewAsType(source, R.id.resetButton, "field 'resetButton'", Button.class);
		target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
	}

	@Override
	public void unbind() {
		// Copying target to a local lets the lines below clear the dialog's references after this
		// binder has released it. A second call finds null and throws.
		DebugAlertDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.useAuthServerCheckbox = null;
		target.serverRadioGroup = null;
		target.serverProductionRadioButton = null;
		target.serverReleaseCandidateRadioButton = null;
		target.serverTestRadioButton = null;
		target.serviceServer = null;
		target.serviceServerAddressEditText = null;
		target.retainSettingsCheckBox = null;
		target.resetButton = null;
		target.confirmButton = null;
	}
}
