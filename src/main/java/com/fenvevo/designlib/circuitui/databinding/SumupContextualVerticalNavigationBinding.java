/*
 * View binding for the contextual vertical navigation layout. It exposes seven FrameLayout slots
 * and the LinearLayout root, which is returned both by getRoot() and as navContainer. bind
 * resolves button_1 to button_7 in order and throws a NullPointerException naming the first id
 * that is absent. The layout must provide all seven slots, and its root must be a LinearLayout.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupContextualVerticalNavigationBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout button1;

  public final FrameLayout button2;

  public final FrameLayout button3;

  public final FrameLayout button4;

  public final FrameLayout button5;

  public final FrameLayout button6;

  public final FrameLayout button7;

  /**
   * This refers to the same object as rootView and is not looked up by id.
   */
  public final LinearLayout navContainer;

  private SumupContextualVerticalNavigationBinding(LinearLayout rootView,
      FrameLayout button1, FrameLayout button2, FrameLayout button3,
      FrameLayout button4, FrameLayout button5, FrameLayout button6,
      FrameLayout button7, LinearLayout navContainer) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.navContainer = navContainer;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SumupContextualVerticalNavigationBinding inflate(LayoutInflater inflater) {
    // With no parent and no attaching, the inflated root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static SumupContextualVerticalNavigationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; that is done below. attachToParent true with a null
    // parent throws in addView.
    View root = inflater.inflate(R.layout.sumup_contextual_vertical_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SumupContextualVerticalNavigationBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this block with id set to the missing view's id, and that id
    // is reported below.
    missingId: {
      id = R.id.button_1;
      // The lookups run in numeric order, so a layout missing button_2 and button_5 reports only
      // button_2.
      FrameLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      FrameLayout button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_3;
      FrameLayout button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_4;
      FrameLayout button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button_5;
      FrameLayout button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button_6;
      FrameLayout button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button_7;
      FrameLayout button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      // The root serves as the container, so this needs no lookup and cannot be the missing view.
      LinearLayout navContainer = (LinearLayout) rootView;

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new SumupContextualVerticalNavigationBinding((LinearLayout) rootView, button1, button2,
          button3, button4, button5, button6, button7, navContainer);
    }
    // getResourceName converts the failing numeric id into its readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
