/*
 * Assigns each view field of AccountSignatureActivity by looking up its id under the given root
 * view, then clears those fields on unbind. The constructor resolves eleven ids, and each lookup
 * fails if the view is missing or of another type. unbind may be called once; a second call
 * throws.
 */
package com.cyridor.driver.payment.signature;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.cyridor.dispatch.R;

public class AccountSignatureActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private AccountSignatureActivity target;

  public AccountSignatureActivity_ViewBinding(AccountSignatureActivity target, View source) {
    this.target = target;

    // The field description is used only in the error raised when the lookup fails.
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturePad, "field 'signaturePad'", SignaturePad.class);
    target.signatureImage = Utils.findRequiredViewAsType(source, R.id.signatureImage, "field 'signatureImage'", ImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", Button.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clearButton, "field 'clearButton'", Button.class);
    target.uploadProgressBar = Utils.findRequiredViewAsType(source, R.id.uploadProgressBar, "field 'uploadProgressBar'", ProgressBar.class);
    target.approveButton = Utils.findRequiredViewAsType(source, R.id.approveButton, "field 'approveButton'", Button.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.accountText, "field 'accountText'", TextView.class);
    target.accountProgressBar = Utils.findRequiredViewAsType(source, R.id.accountProgressBar, "field 'accountProgressBar'", ProgressBar.class);
    target.amountText = Utils.findRequiredViewAsType(source, R.id.amountText, "field 'amountText'", TextView.class);
    target.signeeEditText = Utils.findRequiredViewAsType(source, R.id.signeeEditText, "field 'signeeEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    AccountSignatureActivity target = this.target;
    // Guards against a second unbind, which would otherwise null fields on nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the references stops the activity from holding views after unbinding.
    target.signaturePad = null;
    target.signatureImage = null;
    target.backButton = null;
    target.clearButton = null;
    target.uploadProgressBar = null;
    target.approveButton = null;
    target.confirmButton = null;
    target.accountText = null;
    target.accountProgressBar = null;
    target.amountText = null;
    target.signeeEditText = null;
  }
}
