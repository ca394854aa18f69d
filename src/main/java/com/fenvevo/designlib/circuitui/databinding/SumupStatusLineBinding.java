/*
 * Gives typed access to a status line made of an icon and a text view. inflate puts the layout's
 * views straight into the caller's parent and binds against that parent, so getRoot returns the
 * parent. bind on its own resolves the two children under any view that contains them.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;

import com.fenvevo.designlib.circuitui.R;

public final class SumupStatusLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView statusLineIcon;

  @NonNull
  public final TextView statusLineText;

  private SumupStatusLineBinding(@NonNull View rootView, @NonNull ImageView statusLineIcon,
      @NonNull TextView statusLineText) {
    this.rootView = rootView;
    this.statusLineIcon = statusLineIcon;
    this.statusLineText = statusLineText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupStatusLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent serves as both inflation target and root, so it is checked first and a null fails
    // with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent; calling inflate twice on one parent adds a second set
    // of views under the same ids.
    inflater.inflate(R.layout.sumup_status_line, parent);
    return SumupStatusLineBinding.bind(parent);
  }

  @NonNull
  public static SumupStatusLineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Breaking out lands on the throw with id naming the missing view. If only status_line_text is
    // absent, the icon lookup succeeds and the message names the text view's id.
    missingId: {
      id = R.id.status_line_icon;
      ImageView statusLineIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (statusLineIcon == null) {
        break missingId;
      }

      id = R.id.status_line_text;
      TextView statusLineText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusLineText == null) {
        break missingId;
      }

      return new SumupStatusLineBinding(rootView, statusLineIcon, statusLineText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
