/*
 * Binds the onboarding slide layout, a LinearLayout root with an image view, a title text and a
 * body text. The inflate overloads inflate the layout and pass its root to bind. bind looks up the
 * three children by ID and throws if any is absent, so a returned binding has every field set.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fenvevo.designlib.circuitui.R;

public final class SumupOnboardingSlideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivOnboardingSlideImage;

  @NonNull
  public final MaterialTextView tvOnboardSlideBody;

  @NonNull
  public final MaterialTextView tvOnboardingSlideTitle;

  private SumupOnboardingSlideBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivOnboardingSlideImage,
      @NonNull MaterialTextView tvOnboardSlideBody,
      @NonNull MaterialTextView tvOnboardingSlideTitle) {
    this.rootView = rootView;
    this.ivOnboardingSlideImage = ivOnboardingSlideImage;
    this.tvOnboardSlideBody = tvOnboardSlideBody;
    this.tvOnboardingSlideTitle = tvOnboardingSlideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupOnboardingSlideBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not turned into LayoutParams, and the
    // view is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupOnboardingSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned root is the slide's own LinearLayout; parent only
    // supplies LayoutParams. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.sumup_onboarding_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupOnboardingSlideBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order image, body, title. The first one missing breaks out with id
    // still naming it, so the exception reports that view and no later one.
    missingId: {
      id = R.id.iv_onboarding_slide_image;
      AppCompatImageView ivOnboardingSlideImage = ViewBindings.findChildViewById(rootView, id);
      if (ivOnboardingSlideImage == null) {
        break missingId;
      }

      id = R.id.tv_onboard_slide_body;
      MaterialTextView tvOnboardSlideBody = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardSlideBody == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_slide_title;
      MaterialTextView tvOnboardingSlideTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingSlideTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new SumupOnboardingSlideBinding((LinearLayout) rootView, ivOnboardingSlideImage,
          tvOnboardSlideBody, tvOnboardingSlideTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
