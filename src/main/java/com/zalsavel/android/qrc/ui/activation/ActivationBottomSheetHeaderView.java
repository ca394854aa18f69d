/*
 * A header view for an activation bottom sheet that shows one of three states: a text state with a
 * progress bar, an error state with an action button, or an on/off switch. The constructor picks
 * one of two layouts from the resolved ActivationMode and routes switch and button events to
 * whatever Listener is current. render needs viewResources, which only Factory.create sets. render
 * fills the texts and content description, then toggles child visibility, then reshapes
 * accessibility focus. bindLifecycle installs the listener and clears it when the owner is
 * destroyed.
 */
package com.zalsavel.android.qrc.ui.activation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewGroupKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import com.zalsavel.android.qrc.ui.activation.ActivationBottomSheetHeaderView.ViewState.ErrorState;
import com.zalsavel.android.qrc.ui.activation.ActivationBottomSheetHeaderView.ViewState.SwitchState;
import com.zalsavel.android.qrc.ui.activation.ActivationBottomSheetHeaderView.ViewState.TextState;
import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent;
import com.zalsavel.ui.components.selectcontrol.SwitchComponent;

import d9.Colors;
import d9.Ids;
import d9.Layouts;

import dc.AccessibilityUtils;

import g8.AccessibilityChecks;
import g8.AccessibilityDelegates;

import g9.ActivationModeResolver;

import androidx.core.content.ContextCompat;

import java.util.Iterator;

import p8.FailureReason;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ActivationBottomSheetHeaderView extends ConstraintLayout {

    /**
     * A shared factory whose create method is the only shown path that sets viewResources.
     */
    public static final Factory INSTANCE = new Factory(null);

    private final TextView titleView;

    private final TextView messageView;

    private final Button actionButton;

    private final ProgressBar progressBar;

    private final SwitchComponent switchComponent;

    /**
     * Resolved once from the context. It chooses the inflated layout, and in Accessibility mode it
     * hides the title on errors.
     */
    private final ActivationMode mode;

    /**
     * Stays null until Factory.create calls applyViewResources, and every apply method reads it on
     * each render.
     */
    private ViewResources viewResources;

    /**
     * May be null, in which case switch and button events are dropped.
     */
    private Listener listener;

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    public ActivationBottomSheetHeaderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Must run before inflation, because the layout choice below depends on this value.
        mode = ActivationModeResolver.resolve(context);
        SelectControlComponent.OnCheckedChangeListener checkedListener = new SelectControlComponent.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                Listener current = ActivationBottomSheetHeaderView.this.listener;
                if (current != null) {
                    current.onCheckedChanged(isChecked);
                }
            }
        };
        int layoutRes;
        // Ordinal 0 inflates Layouts.header and ordinal 1 inflates Layouts.headerAlternative; any
        // other ActivationMode constant throws NoWhenBranchMatchedException.
        switch (mode.ordinal()) {
            case 0:
                layoutRes = Layouts.header;
                break;
            case 1:
                layoutRes = Layouts.headerAlternative;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Inflates into this view itself, so the findViewById calls below find the new children;
        // an unexpected view type in the layout makes the cast throw ClassCastException.
        ViewGroup.inflate(context, layoutRes, this);
        titleView = (TextView) findViewById(Ids.title);
        messageView = (TextView) findViewById(Ids.message);
        actionButton = (Button) findViewById(Ids.actionButton);
        progressBar = (ProgressBar) findViewById(Ids.progress);
        switchComponent = (SwitchComponent) findViewById(Ids.toggle);
        // The listener field is read at event time, so a later bindLifecycle takes effect without
        // registering again.
        switchComponent.addOnCheckedChangeListener(checkedListener);
        actionButton.setOnClickListener(v -> {
            Listener current = this.listener;
            if (current != null) {
                current.onClick();
            }
        });
        // 8 is View.GONE, so the switch stays hidden until a SwitchState is rendered.
        switchComponent.setVisibility(8);
    }

    // Overload with default arguments: bit 2 drops the attribute set, bit 4 resets the style attribute.
    public ActivationBottomSheetHeaderView(Context context, AttributeSet attributeSet, int i, int mask, DefaultConstructorMarker marker) {
        // For example, Factory.create passes mask 6 (2|4), which gives a null AttributeSet and
        // style 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }

    public ActivationBottomSheetHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private final void applyViewResources(ViewResources viewResources) {
        this.viewResources = viewResources;
    }

    /**
     * loadingStringRes is a selector, not a string id: 1 picks d(), 2 picks k(), and any other
     * value picks f(). For example, TextState(2) shows the k() string under the a() title.
     */
    private final void applyTextState(int loadingStringRes) {
        String loadingTitle = getResources().getString(viewResources.a());
        String loadingMessage = getResources().getString(loadingStringRes != 1 ? loadingStringRes != 2 ? viewResources.f() : viewResources.k() : viewResources.d());
        int numericColor = ContextCompat.getColor(getContext(), Colors.defaultText);
        CharSequence message = loadingMessage;
        titleView.setVisibility(0);
        titleView.setText(loadingTitle);
        messageView.setText(message);
        messageView.setTextColor(numericColor);
        // The content description is the title joined to the k() string, such as "Title. Text",
        // whatever the selector was.
        StringBuilder sb = new StringBuilder().append(loadingTitle).append(". ");
        CharSequence content = getResources().getString(viewResources.k());
        setContentDescription(sb.append(content).toString());
    }

    private final void applyErrorState(FailureReason failReason) {
        String errorTitle = getResources().getString(viewResources.getTitle());
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        // A non-null reason shows j() for a NetworkFailure and i() for any other reason. A null
        // reason shows f(), followed by a space and the g() string when g() is non-null.
        if (failReason != null) {
            messageBuilder.append(getContext().getString(failReason instanceof FailureReason.NetworkFailure ? viewResources.j() : viewResources.i()));
        } else {
            messageBuilder.append(getContext().getString(viewResources.f()));
            Integer e2eEid2 = viewResources.g();
            if (e2eEid2 != null) {
                messageBuilder.append(" ");
                // When either accessibility check is on, the g() text is appended plain; otherwise
                // it gets a highlight-colored span.
                if (AccessibilityUtils.isEnabled(getContext()) || AccessibilityChecks.isActive(getContext())) {
                    messageBuilder.append(getContext().getString(e2eEid2.intValue()));
                } else {
                    int colorInt = ContextCompat.getColor(getContext(), Colors.highlightText);
                    Object colorSpan = new ForegroundColorSpan(colorInt);
                    int spanStart = messageBuilder.length();
                    messageBuilder.append(getContext().getString(e2eEid2.intValue()));
                    // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, so the span covers exactly the
                    // appended text, from spanStart to the current end.
                    messageBuilder.setSpan(colorSpan, spanStart, messageBuilder.length(), 17);
                }
            }
        }
        // Uses the error color only when a reason is present; the null-reason message keeps the
        // default color.
        int numericColor = ContextCompat.getColor(getContext(), failReason != null ? Colors.errorText : Colors.defaultText);
        // This only hides the title. The text and switch states set it visible again, so leaving
        // this state restores it.
        if (mode == ActivationMode.Accessibility) {
            titleView.setVisibility(8);
        }
        titleView.setText(errorTitle);
        messageView.setText(messageBuilder);
        messageView.setTextColor(numericColor);
        actionButton.setText(viewResources.l());
    }

    /**
     * The values are View.IMPORTANT_FOR_ACCESSIBILITY_* constants: 1 is YES, 2 is NO, 4 is
     * NO_HIDE_DESCENDANTS. The second value goes to each view yielded by ViewGroupKt.getChildren(this).
     */
    private final void setAccessibilityImportance(int iFieldImportance, int iFieldBorder) {
        setImportantForAccessibility(iFieldImportance);
        // Only direct children get the value; with 4, their own descendants are hidden as well.
        for (Iterator<View> iterator = ViewGroupKt.getChildren(this).iterator(); iterator.hasNext();) {
            View child = iterator.next();
            child.setImportantForAccessibility(iFieldBorder);
        }
    }

    private final void updateAccessibility(ViewState viewState) {
        // With accessibility off nothing is reset, so the delegate and importance from an earlier
        // render stay in place.
        if (!AccessibilityUtils.isEnabled(getContext())) {
            return;
        }
        if (viewState instanceof TextState) {
            AccessibilityDelegates.customize(this, LoadingTextAccessibility.INSTANCE);
            setOnClickListener(null);
            // The container is important and its children are NO_HIDE_DESCENDANTS, so a screen
            // reader treats the header as one node and reads the content description set by
            // applyTextState.
            setAccessibilityImportance(1, 4);
        } else if (viewState instanceof ErrorState) {
            AccessibilityDelegates.customize(this, ErrorTextAccessibility.INSTANCE);
            setOnClickListener(null);
            // The reverse of the other states: the container is skipped and each child is
            // focusable on its own, so the message and action button can be reached separately.
            setAccessibilityImportance(2, 1);
        } else if (viewState instanceof SwitchState) {
            AccessibilityDelegates.customize(this, ContentTextAccessibility.INSTANCE);
            setOnClickListener(null);
            setAccessibilityImportance(1, 4);
        }
    }

    /**
     * The switch shows only in SwitchState, the button is visible and enabled only in ErrorState,
     * and the progress bar shows only in TextState. For example, an ErrorState hides both the
     * switch and the progress bar.
     */
    private final void updateVisibility(ViewState viewState) {
        ViewGroup viewGroup = switchComponent;
        boolean z = viewState instanceof SwitchState;
        viewGroup.setVisibility(z ? 0 : 8);
        Button button = actionButton;
        boolean z2 = viewState instanceof ErrorState;
        button.setVisibility(z2 ? 0 : 8);
        actionButton.setEnabled(z2);
        progressBar.setVisibility(viewState instanceof TextState ? 0 : 8);
        if (z) {
            switchComponent.setVisibility(0);
            actionButton.setVisibility(8);
            progressBar.setVisibility(8);
        }
    }

    private final void applyOnOffState(boolean on) {
        // Writes only on a change, so rendering the state the user has just toggled to leaves the
        // switch alone.
        if (switchComponent.isChecked() != on) {
            switchComponent.setChecked(on);
        }
        // The on state uses c() and m(), and the off state uses e() and b().
        String onOffTitle = getResources().getString(on ? viewResources.c() : viewResources.e());
        String onOffMessage = getResources().getString(on ? viewResources.m() : viewResources.b());
        int numericColor = ContextCompat.getColor(getContext(), Colors.defaultText);
        CharSequence message = onOffMessage;
        titleView.setVisibility(0);
        titleView.setText(onOffTitle);
        messageView.setText(message);
        messageView.setTextColor(numericColor);
        StringBuilder sb = new StringBuilder();
        CharSequence title = getResources().getString(viewResources.getTitle());
        // Reads as "title. state title. state message", with getTitle() placed ahead of the on/off
        // texts.
        setContentDescription(sb.append(title).append(". ").append(onOffTitle).append(". ").append(onOffMessage).toString());
    }

    /**
     * Sets the listener at once and registers a destroy hook that clears it only if it is still
     * this listener, so a newer bind survives an older owner's destruction. Each call adds another
     * hook.
     */
    public final void bindLifecycle(LifecycleOwner owner, Listener listener) {
        LifecycleObserverExtKt.doOnDestroy(owner.getLifecycle(), () -> {
            if (this.listener == listener) {
                this.listener = null;
            }
            return Unit.INSTANCE;
        });
        this.listener = listener;
    }

    /**
     * The order matters: content first, then visibility, then accessibility. A null or unknown
     * state matches no branch and throws NoWhenBranchMatchedException before any view changes.
     */
    public final void render(ViewState viewState) {
        if (viewState instanceof TextState) {
            applyTextState(((TextState) viewState).getTextRes());
        } else if (viewState instanceof ErrorState) {
            applyErrorState(((ErrorState) viewState).getError());
        } else if (viewState instanceof SwitchState) {
            applyOnOffState(((SwitchState) viewState).getChecked());
        } else {
            throw new NoWhenBranchMatchedException();
        }
        updateVisibility(viewState);
        updateAccessibility(viewState);
    }

    public interface Listener {

        void onCheckedChanged(boolean checked);

        void onClick();
    }

    /**
     * String resource ids read on each render. When g() returns null, the null-reason error
     * message gets no extra text.
     */
    public interface ViewResources {

        int a();

        int b();

        int c();

        int d();

        int e();

        int f();

        Integer g();

        int getTitle();

        int i();

        int j();

        int k();

        int l();

        int m();
    }

    /**
     * Because the constructor is private, the states are limited to the three nested subclasses
     * that render dispatches on.
     */
    public abstract static class ViewState {

        public static final class SwitchState extends ViewState {

            private final boolean checked;

            public final boolean getChecked() {
                return checked;
            }

            public SwitchState(boolean checked) {
                super(null);
                this.checked = checked;
            }
        }

        public static final class ErrorState extends ViewState {

            private final FailureReason error;

            public final FailureReason getError() {
                return error;
            }

            public ErrorState(FailureReason error) {
                super(null);
                this.error = error;
            }
        }

        public static final class TextState extends ViewState {

            private final int textRes;

            public final int getTextRes() {
                return textRes;
            }

            /**
             * applyTextState reads textRes as a selector (1, 2 or any other value); it is not
             * passed to getString.
             */
            public TextState(int textRes) {
                super(null);
                this.textRes = textRes;
            }
        }

        private ViewState() {
        }

        public ViewState(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Mask 6 yields a null AttributeSet and style 0, and the resources are set before
         * returning, so render can be called on the result.
         */
        public final ActivationBottomSheetHeaderView create(Context context, ViewResources viewResources) {
            ActivationBottomSheetHeaderView view = new ActivationBottomSheetHeaderView(context, null, 0, 6, null);
            view.applyViewResources(viewResources);
            return view;
        }
    }
}
