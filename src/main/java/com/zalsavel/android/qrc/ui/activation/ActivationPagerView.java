/*
 * Shows activation pages in a ViewPager2 backed by an ActivationPagerAdapter, with a page
 * indicator linked through an ActivationPagerMediator. setPages loads the adapter, shows the
 * indicator only when there is more than one page, links it and refreshes its text. Each page
 * change refreshes the text and, for multi-page sets, tells the registered listener the position
 * and whether it is the last page. Indicator enablement depends on a resource flag and device
 * features, and it is checked again on configuration change.
 */
package com.zalsavel.android.qrc.ui.activation;

import activation.ActivationPagerAdapter;
import activation.ActivationPagerMediator;
import activation.ActivationPages;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;

import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicator;

import keyboard.KeyboardUtils;

import kotlin.jvm.functions.Function0;

import qrc.Bools;
import qrc.Ids;
import qrc.Layouts;
import qrc.Strings;

import telephony.TelephonyUtils;

public final class ActivationPagerView extends ConstraintLayout {

  private ViewPager2 viewPager;
  private OttoPagerIndicator pagerIndicator;
  private ActivationPagerAdapter adapter;
  private ActivationPagerMediator pagerMediator;
  private ActivationPagerView.PageSelectionListener listener;

  public ActivationPagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ActivationPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, Layouts.activation_pager_view, this);

    viewPager = findViewById(Ids.activation_view_pager);
    pagerIndicator = findViewById(Ids.activation_pager_indicator);
    adapter = new ActivationPagerAdapter();

    // The indicator stays hidden until setPages finds more than one page.
    pagerIndicator.setVisibility(View.INVISIBLE);

    viewPager.setAdapter(adapter);
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(final int position) {
        super.onPageSelected(position);

        updateIndicatorText();

        // Single-page sets never notify the listener. With 3 pages, position 2 reports isLastPage
        // true.
        if (adapter.getItemCount() > 1) {
          boolean isLast = position == adapter.getItemCount() - 1;
          if (listener != null) {
            listener.onPageSelected(position, isLast);
          }
        }
      }
    });

    pagerMediator = new ActivationPagerMediator(viewPager, adapter);

    // ViewPager2's first child is its internal RecyclerView; the instanceof guard skips the
    // over-scroll change if that child is absent or of another type.
    View v = viewPager.getChildAt(0);
    if (v instanceof RecyclerView) {
      ((RecyclerView) v).setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    updateIndicatorVisibility();
  }

  private void updateIndicatorVisibility() {
    // The indicator is enabled only when the resource flag is set and the device has neither
    // telephony nor a hardware keyboard; because the keyboard can be attached at runtime,
    // onConfigurationChanged calls this again.
    boolean showIndicator = getResources().getBoolean(Bools.show_pager_indicator) &&
                            !TelephonyUtils.isTelephonyAvailable(getContext()) &&
                            !KeyboardUtils.isHardwareKeyboardAvailable(getContext());

    pagerIndicator.setIndicatorEnabled(showIndicator);
  }

  private void updateIndicatorText() {
    // Positions are shown 1-based, so item 0 of 3 yields "1" and "3".
    final String current = String.valueOf(viewPager.getCurrentItem() + 1);
    final String total = String.valueOf(adapter.getItemCount());

    pagerIndicator.setPageText(getContext().getString(Strings.pager_indicator_text, current, total));
    pagerIndicator.setPageContentDescription(getContext().getString(Strings.pager_indicator_content_description, current, total));
  }

  public void setPages(final ActivationPages pages) {
    adapter.setPages(pages);

    pagerIndicator.setVisibility(adapter.getItemCount() > 1 ? View.VISIBLE : View.INVISIBLE);
    // The indicator is linked after the adapter is filled, so it sees the new item count.
    pagerIndicator.setPager(pagerMediator);

    updateIndicatorText();
  }

  public final void observeListener(final LifecycleOwner lifecycleOwner, final ActivationPagerView.PageSelectionListener pageSelectionListener) {
    // The destroy hook clears only a listener that is still this one, leaving a later registration
    // in place.
    LifecycleObserverExtKt.doOnDestroy(lifecycleOwner.getLifecycle(),
                new Function0() {
                  @Override
                  public Object invoke() {
                    clear();
                    return Unit.INSTANCE;
                  }

                  private void clear() {
                    if (listener == pageSelectionListener) {
                      listener = null;
                    }
                  }
                });

    this.listener = pageSelectionListener;
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateIndicatorVisibility();
  }

  public interface PageSelectionListener {

    void onPageSelected(int page, boolean isLastPage);
  }
}
