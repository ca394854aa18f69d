/*
 * Collects the children of the sumup_header_bar layout into typed public fields: five
 * AppCompatImageView views and two AppCompatTextView views. inflate adds the layout's content into
 * a required parent and then binds that parent, so the container itself becomes the root. bind can
 * also be called directly on any view that contains these children. bind checks the seven ids one
 * after another and throws a NullPointerException naming the first one it cannot find, so a
 * returned binding has every field set.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvevo.designlib.circuitui.R;

public final class SumupHeaderBarBinding implements ViewBinding {

    /**
     * Held as a plain View; after inflate this is the parent that was passed in, so getRoot
     * returns the caller's container rather than a newly inflated view.
     */
    private final View rootView;

    public final AppCompatImageView actionItem;

    public final AppCompatImageView chevronNavigationIcon;

    public final AppCompatImageView homeNavigationIcon;

    public final AppCompatImageView navigationIcon;

    public final AppCompatImageView overflowMenuItem;

    public final AppCompatTextView superscriptTitleText;

    public final AppCompatTextView titleText;

    /**
     * Only bind calls this, after every lookup has succeeded.
     */
    private SumupHeaderBarBinding(@NonNull View rootView, @NonNull AppCompatImageView actionItem,
            @NonNull AppCompatImageView chevronNavigationIcon,
            @NonNull AppCompatImageView homeNavigationIcon,
            @NonNull AppCompatImageView navigationIcon,
            @NonNull AppCompatImageView overflowMenuItem,
            @NonNull AppCompatTextView superscriptTitleText, @NonNull AppCompatTextView titleText) {
        this.rootView = rootView;
        this.actionItem = actionItem;
        this.chevronNavigationIcon = chevronNavigationIcon;
        this.homeNavigationIcon = homeNavigationIcon;
        this.navigationIcon = navigationIcon;
        this.overflowMenuItem = overflowMenuItem;
        this.superscriptTitleText = superscriptTitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupHeaderBarBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The @NonNull annotation is not enforced at run time, so this check fails early, with the
        // message "parent", before any inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent and no attachToRoot argument, LayoutInflater attaches the
        // inflated content to parent; the returned view is not kept.
        inflater.inflate(R.layout.sumup_header_bar, parent);
        // Binds the container itself, so the seven ids are searched among the children of parent.
        return bind(parent);
    }

    @NonNull
    public static SumupHeaderBarBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Lookups run in a fixed order, and when several views are missing only the first one
            // in this order is reported.
            id = R.id.actionItem;
            AppCompatImageView actionItem = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (actionItem != null) {
                id = R.id.chevronNavigationIcon;
                AppCompatImageView chevronNavigationIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (chevronNavigationIcon != null) {
                    id = R.id.homeNavigationIcon;
                    AppCompatImageView homeNavigationIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                    if (homeNavigationIcon != null) {
                        id = R.id.navigationIcon;
                        AppCompatImageView navigationIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                        if (navigationIcon != null) {
                            id = R.id.overflowMenuItem;
                            AppCompatImageView overflowMenuItem =
                                    (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                            if (overflowMenuItem != null) {
                                id = R.id.superscriptTitleText;
                                AppCompatTextView superscriptTitleText =
                                        (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                if (superscriptTitleText != null) {
                                    id = R.id.titleText;
                                    AppCompatTextView titleText =
                                            (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                    if (titleText != null) {
                                        // Reached only when all seven lookups succeeded, so no
                                        // field of the new binding is null.
                                        return new SumupHeaderBarBinding(rootView, actionItem,
                                                chevronNavigationIcon, homeNavigationIcon,
                                                navigationIcon, overflowMenuItem,
                                                superscriptTitleText, titleText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when any lookup returned null; it skips the return and falls through to the
            // error path.
            break missingId;
        }
        // Example: actionItem, chevronNavigationIcon and homeNavigationIcon are found but
        // navigationIcon is not, so id is R.id.navigationIcon and its full resource name ends the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
