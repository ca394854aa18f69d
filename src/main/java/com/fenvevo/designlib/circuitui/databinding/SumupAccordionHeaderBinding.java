/*
 * View binding for the accordion header layout. inflate creates the view tree, and bind resolves
 * five required children by id into public final fields, keeping the root as a ConstraintLayout.
 * bind checks the children in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names the missing resource. A layout edit that drops an id therefore
 * fails at bind time rather than at first use.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupAccordionHeaderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView label;

  public final ImageView leadingIcon;

  public final TextView title;

  public final View topDivider;

  public final ImageView trailingIcon;

  private SumupAccordionHeaderBinding(ConstraintLayout rootView, TextView label,
      ImageView leadingIcon, TextView title, View topDivider,
      ImageView trailingIcon) {
    this.rootView = rootView;
    this.label = label;
    this.leadingIcon = leadingIcon;
    this.title = title;
    this.topDivider = topDivider;
    this.trailingIcon = trailingIcon;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SumupAccordionHeaderBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no parent layout params are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  public static SumupAccordionHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always given attachToRoot false, so it returns the layout's own root.
    // Attaching is done separately, which means attachToParent true with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.sumup_accordion_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SumupAccordionHeaderBinding bind(View rootView) {
    // id holds the id being tried. When a lookup fails, the break leaves id pointing at the
    // missing view, which the error message then names.
    int id;
    missingId: {
      id = R.id.label;
      // The order of checks is label, leading_icon, title, top_divider, trailing_icon. If both
      // title and top_divider are absent, only title is reported.
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.leading_icon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.trailing_icon;
      ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new SumupAccordionHeaderBinding((ConstraintLayout) rootView, label, leadingIcon,
          title, topDivider, trailingIcon);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
