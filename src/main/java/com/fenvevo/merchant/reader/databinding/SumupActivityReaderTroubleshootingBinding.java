/*
 * Binds the troubleshooting layout, whose root is a FrameLayout. This binding looks up no child
 * views, so it only keeps the root. Both inflate overloads end in bind.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.fenvevo.merchant.reader.R;

/** View binding of layout sumup_activity_reader_troubleshooting: the troubleshooting screen: the container its steps are shown in. */
public final class SumupActivityReaderTroubleshootingBinding implements ViewBinding {
    private final FrameLayout rootView;

    private SumupActivityReaderTroubleshootingBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SumupActivityReaderTroubleshootingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SumupActivityReaderTroubleshootingBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the root get layout parameters for that
        // parent. The root is added by hand only when asked, so attachToParent true needs a
        // non-null parent.
        View view = inflater.inflate(R.layout.sumup_activity_reader_troubleshooting, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The root must be the layout's FrameLayout. A null root throws NullPointerException, and a
     * root of another type fails the cast below.
     */
    public static SumupActivityReaderTroubleshootingBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new SumupActivityReaderTroubleshootingBinding((FrameLayout) rootView);
    }
}
