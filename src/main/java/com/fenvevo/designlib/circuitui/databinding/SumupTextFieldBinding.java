/*
 * Gives typed access to a text field layout built from a container, a label, a description, a
 * prefix, a suffix and an editable input field. inflate adds the layout's views into the caller's
 * parent and binds against it, so the parent becomes the root. bind checks the six ids in turn and
 * returns a binding only when all of them are present.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenvevo.designlib.circuitui.R;

public final class SumupTextFieldBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final TextView description;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView prefix;

  @NonNull
  public final TextView suffix;

  private SumupTextFieldBinding(@NonNull View rootView, @NonNull LinearLayoutCompat container,
      @NonNull TextView description, @NonNull EditText inputField, @NonNull TextView label,
      @NonNull TextView prefix, @NonNull TextView suffix) {
    this.rootView = rootView;
    this.container = container;
    this.description = description;
    this.inputField = inputField;
    this.label = label;
    this.prefix = prefix;
    this.suffix = suffix;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupTextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front, because inflation and binding both depend on it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null, the two-argument inflate attaches the new views to it, which
    // lets the bind call on parent find them.
    inflater.inflate(R.layout.sumup_text_field, parent);
    return SumupTextFieldBinding.bind(parent);
  }

  @NonNull
  public static SumupTextFieldBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Lookups run in a fixed order: container, description, inputField, label, prefix, suffix.
    // Only the first missing id is reported, so a layout that lacks both prefix and suffix
    // produces a message about prefix.
    missingId: {
      id = R.id.container;
      LinearLayoutCompat container =
          (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.inputField;
      // The view under this id must be an EditText or a subclass of it; a plain TextView fails the
      // cast with ClassCastException.
      EditText inputField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.prefix;
      TextView prefix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (prefix == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      return new SumupTextFieldBinding(rootView, container, description, inputField, label, prefix,
          suffix);
    }
    // The resource name of the id that failed is appended so the message points at the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
