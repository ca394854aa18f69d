/*
 * Builds bottom sheet content with a title and a message whose linked spans each map to an
 * ActivationOption. Instances come from the static factory, which inflates the view with no
 * attributes and binds the texts. Tapping a link passes its option to the single
 * OptionClickListener, which is cleared when its lifecycle owner is destroyed.
 */
package com.zalsavel.android.qrc.ui.activation;

import activation.LinkSpanBuilder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;

import kotlin.jvm.functions.Function0;

import qrc.Colors;
import qrc.Ids;
import qrc.Layouts;

public final class QrcActivationBottomSheetContentView extends FrameLayout {

  private TextView titleView;
  private TextView messageView;
  private OptionClickListener listener;

  public QrcActivationBottomSheetContentView(final Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public QrcActivationBottomSheetContentView(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, Layouts.qrc_activation_bottom_sheet_content_view, this);

    titleView = findViewById(Ids.bottom_sheet_title);
    messageView = findViewById(Ids.bottom_sheet_message);
  }

  public void observeListener(final LifecycleOwner lifecycleOwner, final OptionClickListener optionListener) {
    // The destroy hook clears only a listener that is still this one, so a later registration is
    // kept.
    LifecycleObserverExtKt.doOnDestroy(lifecycleOwner.getLifecycle(),
                new Function0() {
                  @Override
                  public Object invoke() {
                    clear();
                    return Unit.INSTANCE;
                  }

                  private void clear() {
                    if (listener == optionListener) {
                      listener = null;
                    }
                  }
                });

    this.listener = optionListener;
  }

  private void bindTexts(String title, String message) {
    titleView.setText(title);

    int linkColor = a0.a_2.c(getContext(), Colors.activation_link);

    LinkSpanBuilder ssb = new LinkSpanBuilder(message, linkColor);
    // One link is registered for each ActivationOption value, matched by its tag.
    for (final ActivationOption option : ActivationOption.values())

    {
      ssb.addLink(option.getLinkTag(),
            new Function0() {
              @Override
              public Object invoke() {
                onClick();
                return Unit.INSTANCE;
              }

              private void onClick() {
                // The listener is read at click time rather than bind time, so a listener set
                // after bindTexts still receives clicks, and taps after destroy are dropped.
                if (listener != null) {
                  listener.onOptionClicked(option);
                }
              }
            });
    }

    messageView.setText(ssb.build());
    // LinkMovementMethod lets the TextView send taps to the clickable spans in the built text.
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public interface OptionClickListener {

    void onOptionClicked(ActivationOption option);
  }

  /**
   * Has a private constructor, so the shared instance below is the only factory.
   */
  public static final class Factory {

    private Factory() {

    }

    public QrcActivationBottomSheetContentView create(Context context, String title, String message) {
      // The view is built without attributes, so only the inflated layout supplies its look.
      final QrcActivationBottomSheetContentView view = new QrcActivationBottomSheetContentView(context, null, 0);
      view.bindTexts(title, message);

      return view;
    }
  }

  public static final Factory factory = new Factory();
}
