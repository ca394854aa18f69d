/*
 * Base activity for the activation flow: subclasses supply the main fragment, and ActivationEvents
 * either show it or finish the activity. onCreate optionally locks portrait orientation from a
 * resource flag and, on back stack changes, hides every fragment view from accessibility services
 * except the top-most one.
 */
package com.zalsavel.android.qrc.ui.activation;

import activation.ActivationEvent;
import activation.ActivationFragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import kotlin.collections.CollectionsKt;

import qrc.Bools;

public abstract class QrcActivationActivity extends AppCompatActivity {

  public abstract ActivationFragment createContentFragment();

  // Only the top-most fragment is left reachable for accessibility services
  private static void updateFragmentAccessibility(final QrcActivationActivity activity) {
    boolean first = true;
    // The list is reversed so the most recently added fragment comes first. Fragments without a
    // view are skipped and do not take the visible slot.
    for (Fragment fragment : CollectionsKt.reversed(activity.getSupportFragmentManager().getFragments())) {
      final View view = fragment.getView();
      if (view == null) {
        continue;
      }

      view.setImportantForAccessibility(first ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      first = false;
    }
  }

  private void showInitialFragment() {
    replaceFragment(createContentFragment());
  }

  private void finishActivity() {
    finish();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getResources().getBoolean(Bools.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    final QrcActivationActivity activity = this;
    // Accessibility is refreshed only when the back stack changes.
    getSupportFragmentManager().addOnBackStackChangedListener(() -> {
      updateFragmentAccessibility(activity);
    });
  }

  public final void replaceFragment(final Fragment fragment) {
    // The fragment replaces whatever occupies the window's content frame; commit is asynchronous,
    // so the fragment is not attached when this returns.
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
  }

  public final void handleEvent(final ActivationEvent activationEvent) {
    // Events of any other type are ignored.
    if (activationEvent instanceof ActivationEvent.ShowContent) {
      showInitialFragment();
    } else if (activationEvent instanceof ActivationEvent.Finish) {
      finishActivity();
    }
  }

}
