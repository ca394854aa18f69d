/*
 * View binding for a pagination item layout whose root is a single ImageView with no named
 * children. bind only checks for null and casts, and inflate builds the view and optionally adds
 * it to a parent.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.fenvevo.designlib.circuitui.R;

public final class SumupCarouselPaginationItemBinding implements ViewBinding {
  private final ImageView rootView;

  private SumupCarouselPaginationItemBinding(ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static SumupCarouselPaginationItemBinding inflate(LayoutInflater inflater) {
    // With no parent and no attaching, the root receives no parent layout params.
    return inflate(inflater, null, false);
  }

  public static SumupCarouselPaginationItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done by hand below. attachToParent true
    // with a null parent therefore throws in addView.
    View root = inflater.inflate(R.layout.sumup_carousel_pagination_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SumupCarouselPaginationItemBinding bind(View rootView) {
    // A null root fails fast with the message "rootView" instead of producing a binding that holds
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than ImageView throws ClassCastException.
    return new SumupCarouselPaginationItemBinding((ImageView) rootView);
  }
}
