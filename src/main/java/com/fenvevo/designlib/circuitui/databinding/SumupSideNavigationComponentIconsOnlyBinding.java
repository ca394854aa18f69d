/*
 * Gives typed access to the icons-only side navigation layout. Its ConstraintLayout root holds a
 * bottom button, a top icon, a chevron, a contextual navigation view and a top linear container.
 * inflate builds the layout as a standalone tree and adds it to a parent only when asked, and bind
 * then resolves the five children beneath that root. The root is exposed twice, through getRoot
 * and as sideNav, and the binding is constructed only after all five lookups succeed.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpContextualNavigation;

public final class SumupSideNavigationComponentIconsOnlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout sideNav;

  @NonNull
  public final AppCompatImageButton sideNavBottomIcon;

  @NonNull
  public final ImageView sideNavChevron;

  @NonNull
  public final SumUpContextualNavigation sideNavContextualNavigation;

  @NonNull
  public final ImageView sideNavTopIcon;

  @NonNull
  public final LinearLayout sideNavTopView;

  private SumupSideNavigationComponentIconsOnlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout sideNav, @NonNull AppCompatImageButton sideNavBottomIcon,
      @NonNull ImageView sideNavChevron,
      @NonNull SumUpContextualNavigation sideNavContextualNavigation,
      @NonNull ImageView sideNavTopIcon, @NonNull LinearLayout sideNavTopView) {
    this.rootView = rootView;
    this.sideNav = sideNav;
    this.sideNavBottomIcon = sideNavBottomIcon;
    this.sideNavChevron = sideNavChevron;
    this.sideNavContextualNavigation = sideNavContextualNavigation;
    this.sideNavTopIcon = sideNavTopIcon;
    this.sideNavTopView = sideNavTopView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupSideNavigationComponentIconsOnlyBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The tree is built detached, without layout parameters from a parent, so the caller must add
    // it somewhere before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupSideNavigationComponentIconsOnlyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the new root rather than parent; any
    // attachment happens in the addView call below.
    View root = inflater.inflate(R.layout.sumup_side_navigation_component_icons_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the returned root, not parent, keeps every lookup inside this layout's own tree.
    return bind(root);
  }

  @NonNull
  public static SumupSideNavigationComponentIconsOnlyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // A break from this block jumps past the return to the exception, with id left on the lookup
    // that failed. If side_nav_chevron is missing, the bottom button has already been found and
    // the message names the chevron's id.
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException, not with the missing-view message.
      ConstraintLayout sideNav = (ConstraintLayout) rootView;

      id = R.id.side_nav_bottom_icon;
      // findChildViewById searches only below rootView, so an id placed on the root itself would
      // not satisfy this lookup.
      AppCompatImageButton sideNavBottomIcon =
          (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (sideNavBottomIcon == null) {
        break missingId;
      }

      id = R.id.side_nav_chevron;
      ImageView sideNavChevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sideNavChevron == null) {
        break missingId;
      }

      id = R.id.side_nav_contextual_navigation;
      SumUpContextualNavigation sideNavContextualNavigation =
          (SumUpContextualNavigation) ViewBindings.findChildViewById(rootView, id);
      if (sideNavContextualNavigation == null) {
        break missingId;
      }

      id = R.id.side_nav_top_icon;
      ImageView sideNavTopIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sideNavTopIcon == null) {
        break missingId;
      }

      id = R.id.side_nav_top_view;
      LinearLayout sideNavTopView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sideNavTopView == null) {
        break missingId;
      }

      return new SumupSideNavigationComponentIconsOnlyBinding((ConstraintLayout) rootView, sideNav,
          sideNavBottomIcon, sideNavChevron, sideNavContextualNavigation, sideNavTopIcon,
          sideNavTopView);
    }
    // Turns the numeric id into its resource name for the message; NullPointerException is the
    // exception type used to signal an absent required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
