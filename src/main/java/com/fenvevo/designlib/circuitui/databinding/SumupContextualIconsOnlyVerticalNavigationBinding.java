/*
 * View binding for the icons-only contextual vertical navigation layout. It exposes seven
 * AppCompatImageButton slots and the LinearLayout root, which is returned both by getRoot() and as
 * navContainer. bind resolves button_1 to button_7 in order and throws a NullPointerException
 * naming the first id it cannot find. Every slot is required, and a root of any type other than
 * LinearLayout fails on the cast.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupContextualIconsOnlyVerticalNavigationBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatImageButton button1;

  public final AppCompatImageButton button2;

  public final AppCompatImageButton button3;

  public final AppCompatImageButton button4;

  public final AppCompatImageButton button5;

  public final AppCompatImageButton button6;

  public final AppCompatImageButton button7;

  /**
   * This refers to the root view itself, not to a separate child.
   */
  public final LinearLayout navContainer;

  private SumupContextualIconsOnlyVerticalNavigationBinding(LinearLayout rootView,
      AppCompatImageButton button1, AppCompatImageButton button2,
      AppCompatImageButton button3, AppCompatImageButton button4,
      AppCompatImageButton button5, AppCompatImageButton button6,
      AppCompatImageButton button7, LinearLayout navContainer) {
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

  public static SumupContextualIconsOnlyVerticalNavigationBinding inflate(
      LayoutInflater inflater) {
    // No parent is given and nothing is attached, so no parent layout params reach the root.
    return inflate(inflater, null, false);
  }

  public static SumupContextualIconsOnlyVerticalNavigationBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns this layout's root. With attachToParent
    // true, the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.sumup_contextual_icons_only_vertical_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SumupContextualIconsOnlyVerticalNavigationBinding bind(View rootView) {
    int id;
    // id tracks the lookup in progress, and each break leaves it set to the absent view's id for
    // the error message.
    missingId: {
      id = R.id.button_1;
      // Each slot must be an AppCompatImageButton; a view with the right id but a different class
      // fails with ClassCastException.
      AppCompatImageButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      AppCompatImageButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_3;
      AppCompatImageButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_4;
      AppCompatImageButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button_5;
      AppCompatImageButton button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button_6;
      AppCompatImageButton button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button_7;
      AppCompatImageButton button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      // The root doubles as the container, so this cast cannot fail once the root is confirmed to
      // be a LinearLayout.
      LinearLayout navContainer = (LinearLayout) rootView;

      return new SumupContextualIconsOnlyVerticalNavigationBinding((LinearLayout) rootView, button1,
          button2, button3, button4, button5, button6, button7, navContainer);
    }
    // This path is reached only when a required button is absent. The message carries that
    // button's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
