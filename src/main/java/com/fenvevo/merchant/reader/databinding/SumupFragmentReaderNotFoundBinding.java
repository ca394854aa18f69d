/*
 * Binds the reader-not-found layout. bind looks up seven views by id below the root and passes
 * them, with the root, to the private constructor, which keeps them as public fields so callers
 * reach each view without searching. Both inflate overloads end in bind, so a layout lacking one
 * of the ids fails at once.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar;
import com.fenvevo.merchant.reader.R;

/** View binding of layout sumup_fragment_reader_not_found: the reader-not-found step: the reader's picture, what to check, help, and the retry and new-setup buttons. */
public final class SumupFragmentReaderNotFoundBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final SumUpHeaderBar headerBar;

    public final ImageView ivIcon;

    public final TextView tvTitle;

    public final TextView tvDescription;

    public final TextView tvHelp;

    public final Button btnConnect;

    public final Button btnNewSetup;

    /**
     * Only bind calls this, and only after every view was found, so each field is non-null.
     */
    private SumupFragmentReaderNotFoundBinding(LinearLayout rootView, SumUpHeaderBar headerBar, ImageView ivIcon, TextView tvTitle, TextView tvDescription, TextView tvHelp, Button btnConnect, Button btnNewSetup) {
        this.rootView = rootView;
        this.headerBar = headerBar;
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.tvDescription = tvDescription;
        this.tvHelp = tvHelp;
        this.btnConnect = btnConnect;
        this.btnNewSetup = btnNewSetup;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SumupFragmentReaderNotFoundBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SumupFragmentReaderNotFoundBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the root gets layout parameters that fit it. Attaching is left
        // to the step below, and attachToParent true with a null parent throws.
        View view = inflater.inflate(R.layout.sumup_fragment_reader_not_found, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first id the layout lacks. */
    public static SumupFragmentReaderNotFoundBinding bind(View rootView) {
        // Each step sets this to its id before the lookup, so when a lookup fails it still names
        // the missing view.
        int id;
        // Breaking out of this labelled block skips the return and reaches the throw. The lookups
        // run in order and stop at the first miss, so with both tv_help and btn_connect gone, the
        // message names tv_help.
        missingId: {
            id = R.id.header_bar;
            // findChildViewById searches the root's descendants, not the root itself, and gives
            // null when no view has the id.
            SumUpHeaderBar headerBar = ViewBindings.findChildViewById(rootView, id);
            if (headerBar == null) {
                break missingId;
            }
            id = R.id.iv_icon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.tv_description;
            TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }
            id = R.id.tv_help;
            TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
            if (tvHelp == null) {
                break missingId;
            }
            id = R.id.btn_connect;
            Button btnConnect = ViewBindings.findChildViewById(rootView, id);
            if (btnConnect == null) {
                break missingId;
            }
            id = R.id.btn_new_setup;
            Button btnNewSetup = ViewBindings.findChildViewById(rootView, id);
            if (btnNewSetup == null) {
                break missingId;
            }
            // Reached only when all seven lookups succeeded. The root must be a LinearLayout, or
            // the cast throws.
            return new SumupFragmentReaderNotFoundBinding((LinearLayout) rootView, headerBar, ivIcon, tvTitle, tvDescription, tvHelp, btnConnect, btnNewSetup);
        }
        // getResourceName turns the id into its full resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
