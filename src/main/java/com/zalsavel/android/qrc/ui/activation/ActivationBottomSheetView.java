/*
 * Hosts a bottom sheet that callers fill through addSheetContent and addScrollContent, and ties
 * its visuals to the BottomSheetBehavior of this view. The behavior is looked up only in
 * onAttachedToWindow, so this view must sit in a CoordinatorLayout with a bottom sheet behavior
 * set. While the sheet slides, the drag indicator and the sheet shadow fade. While the content
 * scrolls, the divider cross-fades with its shadow. A single ExpandedListener is told when the
 * sheet becomes fully expanded, and it is dropped when its lifecycle owner is destroyed.
 */
package com.zalsavel.android.qrc.ui.activation;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;

import kotlin.jvm.functions.Function0;

import qrc.Dimens;
import qrc.Ids;
import qrc.Layouts;

public final class ActivationBottomSheetView extends FrameLayout {

  private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
      new BottomSheetBehavior.BottomSheetCallback() {

        private final r0.b_2 interpolator = new r0.b_2();

        @Override
        public void onSlide(final View bottomSheet, final float slideOffset) {
          // slideOffset is 1 when expanded, 0 when collapsed and negative toward hidden, so the
          // interpolator gets 0 at full expansion and 1 at collapsed or lower; for example, -0.5
          // gives 1.5, which is clamped to 1.
          final float alpha = interpolator.getInterpolation(Math.max(0f, Math.min(1f, Math.abs(1f - slideOffset))));

          bottomSheetDragIndicator.setAlpha(alpha);
          bottomSheetShadow.setAlpha(alpha);
        }

        @Override
        public void onStateChanged(final View bottomSheet, final int newState) {
          // Only the settled expanded state is reported, and the null check covers a listener that
          // was cleared on destroy.
          if (newState == BottomSheetBehavior.STATE_EXPANDED && listener != null) {
            listener.onExpanded();
          }
        }
      };

  // Cross-fades the divider and its shadow over the first 40dp of scrolling
  private final NestedScrollView.OnScrollChangeListener contentScrollListener =
      new NestedScrollView.OnScrollChangeListener() {

        private final r0.b_2 interpolator = new r0.b_2();
        // This uses the system display density rather than the view's own resources; at density
        // 2.0 the threshold is 80 px.
        private final int scrollThreshold = (int) (Resources.getSystem().getDisplayMetrics().density * 40f);

        @Override
        public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
          // With an 80 px threshold, scrollY 40 gives 0.5 and scrollY 200 is clamped to 1, so the
          // divider is fully hidden once the threshold is passed.
          final float offset = Math.min(1f, Math.abs(scrollY / (float) scrollThreshold));
          final float diff = interpolator.getInterpolation(Math.max(0f, offset));

          bottomSheetDividerShadow.setAlpha(diff);
          bottomSheetDivider.setAlpha(1f - diff);
        }
      };

  /**
   * This stays null until onAttachedToWindow, and toggleSheetState depends on it.
   */
  private BottomSheetBehavior<View> bottomSheetBehavior;
  private ViewGroup bottomSheetContainer;
  private View bottomSheetShadow;
  private View bottomSheetDivider;
  private View bottomSheetDividerShadow;
  private View bottomSheetDragIndicator;
  private View expandButton;
  private NestedScrollView contentScrollView;
  /**
   * There is at most one listener, and observeListener replaces it.
   */
  private ExpandedListener listener;

  public ActivationBottomSheetView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ActivationBottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, Layouts.activation_bottom_sheet_view, this);

    bottomSheetContainer = findViewById(Ids.bottom_sheet_container);
    bottomSheetShadow = findViewById(Ids.bottom_sheet_shadow);
    bottomSheetDivider = findViewById(Ids.bottom_sheet_divider);
    bottomSheetDividerShadow = findViewById(Ids.bottom_sheet_divider_shadow);
    bottomSheetDragIndicator = findViewById(Ids.bottom_sheet_drag_indicator);
    findViewById(Ids.bottom_sheet_header);
    expandButton = findViewById(Ids.bottom_sheet_expand_button);
    contentScrollView = findViewById(Ids.bottom_sheet_scroll_view);

    contentScrollView.setOnScrollChangeListener(contentScrollListener);

    expandButton.setOnClickListener(this::toggleSheetState);
  }

  public void addSheetContent(final View view) {
    bottomSheetContainer.addView(view);
  }

  public void addScrollContent(final View view) {
    contentScrollView.addView(view);
  }

  public void observeListener(final LifecycleOwner lifecycleOwner, final ExpandedListener expandedListener) {
    // The destroy hook clears the field only if it still holds this same listener, so a newer
    // listener registered through another owner survives the older owner's destruction.
    LifecycleObserverExtKt.doOnDestroy(lifecycleOwner.getLifecycle(),
                new Function0() {
                  @Override
                  public Object invoke() {
                    clear();
                    return Unit.INSTANCE;
                  }

                  private void clear() {
                    if (listener == expandedListener) {
                      listener = null;
                    }
                  }
                });

    this.listener = expandedListener;
  }

  private void toggleSheetState(final View view) {
    // Any state other than expanded, including dragging or settling, leads to an expand request.
    bottomSheetBehavior.setState(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                                 ? BottomSheetBehavior.STATE_COLLAPSED
                                 : BottomSheetBehavior.STATE_EXPANDED);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // BottomSheetBehavior.from throws if this view's layout params carry no BottomSheetBehavior,
    // so the behavior cannot be fetched before attachment.
    bottomSheetBehavior = BottomSheetBehavior.from(this);
    bottomSheetBehavior.setPeekHeight(getResources().getDimensionPixelSize(Dimens.bottom_sheet_peek_height));
    bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
  }

  public interface ExpandedListener {

    void onExpanded();
  }
}
