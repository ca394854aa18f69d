/*
 * Binds the reader selection layout. bind finds the header bar, title and reader list below the
 * root and stores them, with the LinearLayout root, as the fields of one binding. The inflate
 * overloads inflate the layout and then call bind.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar;
import com.fenvevo.merchant.reader.R;

/** View binding of layout sumup_fragment_reader_selection: the reader selection step: a header, its title and the readers to choose from. */
public final class SumupFragmentReaderSelectionBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final SumUpHeaderBar headerBar;

    public final TextView tvTitle;

    public final RecyclerView rvReaderList;

    private SumupFragmentReaderSelectionBinding(LinearLayout rootView, SumUpHeaderBar headerBar, TextView tvTitle, RecyclerView rvReaderList) {
        this.rootView = rootView;
        this.headerBar = headerBar;
        this.tvTitle = tvTitle;
        this.rvReaderList = rvReaderList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SumupFragmentReaderSelectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SumupFragmentReaderSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent without attaching lets the root take layout parameters that fit it.
        // The addView below attaches it only when asked, and then the parent must not be null.
        View view = inflater.inflate(R.layout.sumup_fragment_reader_selection, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first id the layout lacks. */
    public static SumupFragmentReaderSelectionBinding bind(View rootView) {
        int id;
        // Each lookup first stores its id, so a break leaves id naming the missing view. For
        // example, a layout lacking only rv_reader_list throws with that name after header_bar and
        // tv_title were found.
        missingId: {
            id = R.id.header_bar;
            SumUpHeaderBar headerBar = ViewBindings.findChildViewById(rootView, id);
            if (headerBar == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.rv_reader_list;
            RecyclerView rvReaderList = ViewBindings.findChildViewById(rootView, id);
            if (rvReaderList == null) {
                break missingId;
            }
            // Reached only when the header bar, title and list were all found. A root that is not
            // a LinearLayout fails this cast.
            return new SumupFragmentReaderSelectionBinding((LinearLayout) rootView, headerBar, tvTitle, rvReaderList);
        }
        // The message carries the full resource name of the first missing id, checked in the order
        // header_bar, tv_title, rv_reader_list.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
