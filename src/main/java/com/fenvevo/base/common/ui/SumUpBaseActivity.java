/*
 * Base activity that decides at creation whether a screen may run at all. If it may, it sets
 * orientation, the up button and menu refresh on back-stack changes, then hands over to the
 * subclass through onSafeCreate. Creation is blocked below Android O when isSdk() is true, and for
 * logged-out users when requiresAccessToken() is true. It also adds slide animations to
 * navigation, showFragment overloads that all end in one transaction method, and a token check on
 * the first resume after backgrounding.
 */
package com.fenvevo.base.common.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.R;
import com.fenvevo.base.common.affiliate.AffiliateHelper;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.LoginStateProvider;
import com.fenvevo.base.common.di.BaseCommonInjectionManager;
import com.fenvevo.base.common.token.AccessTokenChecker;
import com.fenvevo.base.common.token.ExpiredTokenHandler;
import com.fenvevo.base.common.util.DeeplinkHelper;
import com.fenvevo.base.common.util.ViewUtils;

public abstract class SumUpBaseActivity extends AppCompatActivity {
  public ConfigProvider mConfigProvider;

  private LoginStateProvider mLoginStateProvider;

  private AccessTokenChecker mAccessTokenChecker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // All dependencies are fetched before any branching, so onResume can use these fields even
    // when creation was blocked.
    mConfigProvider = BaseCommonInjectionManager.baseCommonComponent.configProvider();
    mLoginStateProvider = BaseCommonInjectionManager.baseCommonComponent.loginStateProvider();
    mAccessTokenChecker = BaseCommonInjectionManager.baseCommonComponent.accessTokenChecker();
    final ExpiredTokenHandler expiredTokenHandler = BaseCommonInjectionManager.baseCommonComponent.expiredTokenHandler();
    final AffiliateHelper affiliateHelper = BaseCommonInjectionManager.baseCommonComponent.affiliateHelper();

    // Every branch calls super.onCreate, which the framework requires. The two blocking branches
    // pass null, so saved fragments and view state are not restored into a screen whose
    // onSafeCreate never runs.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && mConfigProvider.isSdk()) {
      super.onCreate(null);
      affiliateHelper.cancelAffiliateCallAPILevelTooLow(this);
    } else if (!mLoginStateProvider.isLoggedIn() && requiresAccessToken()) {
      super.onCreate(null);
      if (mConfigProvider.isSdk()) {
        affiliateHelper.cancelAffiliateCallNotLoggedIn(this, "Log in first before proceeding");
      } else {
        Log.w("App was killed in the background, redirecting to login");
        // The deep link is taken from this activity's intent and given to the login redirect, and
        // finish() then closes this activity.
        Intent intent = getIntent();
        String deeplink = DeeplinkHelper.retrieveDeepLink(intent);
        expiredTokenHandler.redirectToLogin(deeplink);
        finish();
      }
    } else {
      super.onCreate(savedInstanceState);
      // Tablets may rotate freely. Phones are held to portrait unless a subclass returns false
      // from withOrientation(), in which case no orientation is requested here.
      if (getResources().getBoolean(R.bool.isTablet)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
      } else if (withOrientation()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
      }
      setUpActionBar();
      getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
          supportInvalidateOptionsMenu();
        }
      });
      // Subclasses do their setup here rather than in onCreate, because this line is reached only
      // when creation was allowed.
      onSafeCreate(savedInstanceState);
    }
  }

  public void setUpActionBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  public abstract void onSafeCreate(Bundle bundle);

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    animateUp();
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    animateUp();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    animateDown();
  }

  /**
   * Ignores the request while the activity is finishing or being recreated for a configuration
   * change. Otherwise it acts like onBackPressed, slide animation included.
   */
  public void onSafeBackPressed() {
    if (isFinishing()) {
      return;
    }
    if (isChangingConfigurations()) {
      return;
    }
    onBackPressed();
  }

  public void setLabel(int resId, int stringResId) {
    setLabel(resId, getString(stringResId));
  }

  public void setLabel(int resId, CharSequence text) {
    ViewUtils.setLabel(this, resId, text);
  }

  public void showFragment(final int frameId, final Fragment fragment, final boolean setTransition) {
    showFragment(frameId, fragment, setTransition, -1, -1, -1, -1);
  }

  /**
   * A value of -1 in any animation slot means no custom animation. The fragment's class simple
   * name becomes its tag, and getFragment(Class) looks fragments up by that name.
   */
  public void showFragment(final int frameId, final Fragment fragment, final boolean setTransition, final int animIn, final int animOut, final int backAnimIn, final int backAnimOut) {
    showFragment(frameId, fragment, fragment.getClass().getSimpleName(), setTransition, animIn, animOut, backAnimIn, backAnimOut);
  }

  public void showFragment(final Fragment fragment, final String tag, final boolean setTransition) {
    int frameId = R.id.fragment_container;
    showFragment(frameId, fragment, tag, setTransition, -1, -1, -1, -1);
  }

  public void showFragment(Fragment fragment, boolean setTransition) {
    int frameId = R.id.fragment_container;
    showFragment(frameId, fragment, setTransition);
  }

  /**
   * With setTransition, the fragment is added to the back stack, and the standard open transition
   * is used only when no back animations were given. Custom animations are set if any slot is not
   * -1. commitAllowingStateLoss does not throw when called after state was saved, but such a
   * change can be lost on restore.
   */
  public void showFragment(int frameId, Fragment fragment, String tag, boolean setTransition, int animIn, int animOut, int backAnimIn, int backAnimOut) {
    if (isFinishing()) {
      Log.i("Activity is finishing, not showing fragment");
      return;
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (setTransition) {
      if (backAnimIn == -1 && backAnimOut == -1) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      }
      transaction.addToBackStack(null);
    }
    if (animIn != -1 || animOut != -1 || backAnimIn != -1 || backAnimOut != -1) {
      transaction.setCustomAnimations(animIn, animOut, backAnimIn, backAnimOut);
    }
    transaction.replace(frameId, fragment, tag);
    transaction.commitAllowingStateLoss();
  }

  public boolean requiresAccessToken() {
    return true;
  }

  public void animateDown() {
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  public void animateUp() {
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public boolean withOrientation() {
    return true;
  }

  /**
   * Adds no back stack entry, so pressing back does not bring back the replaced fragment.
   */
  public void fadeInFragment(Fragment fragment) {
    int frameId = R.id.fragment_container;
    showFragment(frameId, fragment, false, R.anim.fade_in, R.anim.fade_out, -1, -1);
  }

  public void slideInFragment(Fragment fragment) {
    int frameId = R.id.fragment_container;
    showFragment(frameId, fragment, false, R.anim.slide_in_right, R.anim.slide_out_left, -1, -1);
  }

  public Fragment getCurrentFragment() {
    return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  public Fragment getFragment(String tag) {
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  public Fragment getFragment(Class<? extends Fragment> fragment) {
    return getFragment(fragment.getSimpleName());
  }

  public boolean isActivityAlive() {
    return !isFinishing() && !isDestroyed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow enabled in setUpActionBar behaves like back, including the slide-down
    // animation.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the first resume after the background flag is set triggers a token check, because the
    // flag is cleared here. Logged-out users are skipped.
    if (mConfigProvider.isAppInBackground()) {
      mConfigProvider.setAppInBackground(false);
      if (mLoginStateProvider.isLoggedIn()) {
        mAccessTokenChecker.checkAccessToken();
      }
    }
  }
}
