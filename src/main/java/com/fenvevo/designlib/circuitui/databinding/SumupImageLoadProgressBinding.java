/*
 * Binds the single AppCompatImageView of the sumup_image_load_progress layout. inflate attaches
 * the layout to a required parent and binds that parent as root. bind throws a
 * NullPointerException naming the id if the view is absent.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvevo.designlib.circuitui.R;

public final class SumupImageLoadProgressBinding implements ViewBinding {

    private final View rootView;

    public final AppCompatImageView ivLoader;

    private SumupImageLoadProgressBinding(@NonNull View rootView,
            @NonNull AppCompatImageView ivLoader) {
        this.rootView = rootView;
        this.ivLoader = ivLoader;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupImageLoadProgressBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the content to parent, which then serves as both search root and getRoot
        // result.
        inflater.inflate(R.layout.sumup_image_load_progress, parent);
        return bind(parent);
    }

    @NonNull
    public static SumupImageLoadProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.iv_loader;
            AppCompatImageView ivLoader = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivLoader != null) {
                // Only a found loader view produces a binding.
                return new SumupImageLoadProgressBinding(rootView, ivLoader);
            }
            break missingId;
        }
        // id can only be R.id.iv_loader here, so the message always names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
