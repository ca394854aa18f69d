/*
 * Fills the alert's five view fields from an inflated layout by ID, and nulls them again on unbind
 * so the dialog stops holding those views.
 */
package com.cyridor.driver.app.alert;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class AbstractChoiceAlertDialog_ViewBinding implements Unbinder {
	private AbstractChoiceAlertDialog target;

	public AbstractChoiceAlertDialog_ViewBinding(AbstractChoiceAlertDialog target, View source) {
		this.target = target;

		// Each lookup throws if the ID is absent from the layout or the view has another class, so
		// a layout missing any of these buttons or texts fails at bind time.
		target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
		target.messageText = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", TextView.class);
		target.noButton = Utils.findRequiredViewAsType(source, R.id.noButton, "field 'noButton'", Button.class);
		target.yesButton = Utils.findRequiredViewAsType(source, R.id.yesButton, "field 'yesButton'", Button.class);
		target.okButton = Utils.findRequiredViewAsType(source, R.id.okButton, "field 'okButton'", Button.class);
	}

	@Override
	public void unbind() {
		AbstractChoiceAlertDialog target = this.target;
		// A second unbind is an error rather than a no-op.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.titleText = null;
		target.messageText = null;
		target.noButton = null;
		target.yesButton = null;
		target.okButton = null;
	}
}
