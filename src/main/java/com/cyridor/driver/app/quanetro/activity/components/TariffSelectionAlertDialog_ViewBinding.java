/*
 * Links the tariff dialog's four annotated fields to the list, title, cancel and OK views of its
 * layout, and releases them on unbind.
 */
package com.cyridor.driver.app.quanetro.activity.components;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class TariffSelectionAlertDialog_ViewBinding implements Unbinder {

    private TariffSelectionAlertDialog target;

    public TariffSelectionAlertDialog_ViewBinding(TariffSelectionAlertDialog target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from the layout or the view has a different
        // type.
        target.tariffRecyclerView = Utils.findRequiredViewAsType(source, R.id.tariffRecyclerView, "field 'tariffRecyclerView'", RecyclerView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", TextView.class);
        target.okButton = Utils.findRequiredViewAsType(source, R.id.okButton, "field 'okButton'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing target first makes any second unbind call throw "Bindings already cleared."
        // instead of silently repeating.
        TariffSelectionAlertDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tariffRecyclerView = null;
        target.titleText = null;
        target.cancelButton = null;
        target.okButton = null;
    }
}
