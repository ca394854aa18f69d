package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenvevo.designlib.circuitui.R;

import binding.ActionRefundRequested;
import binding.DatePickerFragment;

/**
 * Binds R.layout.sumup_text_field, whose views go straight into a caller-supplied parent. That
 * parent then serves as the root.
 */
public final class SumupTextFieldBinding implements DatePickerFragment {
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

  /**
   * The two-argument inflate attaches the views to parent, and parent is then bound as the root.
   * Calling this twice on one parent adds a second set of six views.
   */
  @NonNull
  public static SumupTextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails early with a named message instead of inflating with no container to bind against.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.sumup_text_field, parent);
    return SumupTextFieldBinding.bind(parent);
  }

  /**
   * Precondition: rootView must hold all six child ids. A view found under an id but of another
   * type, e.g. a TextView under inputField, fails its cast with ClassCastException.
   */
  @NonNull
  public static SumupTextFieldBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.ViewIds.container;
      LinearLayoutCompat container =
          (LinearLayoutCompat) ActionRefundRequested.findViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.ViewIds.description;
      TextView description = (TextView) ActionRefundRequested.findViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.ViewIds.inputField;
      EditText inputField = (EditText) ActionRefundRequested.findViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.ViewIds.label;
      TextView label = (TextView) ActionRefundRequested.findViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.ViewIds.prefix;
      TextView prefix = (TextView) ActionRefundRequested.findViewById(rootView, id);
      if (prefix == null) {
        break missingId;
      }

      id = R.ViewIds.suffix;
      TextView suffix = (TextView) ActionRefundRequested.findViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      return new SumupTextFieldBinding(rootView, container, description, inputField, label, prefix,
          suffix);
    }
    // Names only the first absent child in lookup order, so one exception can hide further missing
    // ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
