/*
 * Collects the sumup_image_input layout's three children into typed fields: two image views and a
 * SumUpImageInputProgress. inflate adds the layout into a required parent and binds that parent as
 * root. bind throws a NullPointerException naming the first id it cannot find.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.imageview.ShapeableImageView;
import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpImageInputProgress;

public final class SumupImageInputBinding implements ViewBinding {

    private final View rootView;

    public final AppCompatImageView ivCta;

    public final ShapeableImageView ivInput;

    public final SumUpImageInputProgress progress;

    private SumupImageInputBinding(@NonNull View rootView, @NonNull AppCompatImageView ivCta,
            @NonNull ShapeableImageView ivInput, @NonNull SumUpImageInputProgress progress) {
        this.rootView = rootView;
        this.ivCta = ivCta;
        this.ivInput = ivInput;
        this.progress = progress;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupImageInputBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A null parent is rejected here with the message "parent", because the annotation alone
        // does not stop it at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the inflated content to parent; the container, not the returned view, is then
        // bound and becomes what getRoot returns.
        inflater.inflate(R.layout.sumup_image_input, parent);
        return bind(parent);
    }

    @NonNull
    public static SumupImageInputBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // id is set before each lookup so the failure path can report which child was absent.
            id = R.id.iv_cta;
            AppCompatImageView ivCta = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivCta != null) {
                id = R.id.iv_input;
                ShapeableImageView ivInput = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                if (ivInput != null) {
                    id = R.id.progress;
                    SumUpImageInputProgress progress = (SumUpImageInputProgress) ViewBindings.findChildViewById(rootView, id);
                    if (progress != null) {
                        // Built only after all three views were found, so ivCta, ivInput and
                        // progress are never null.
                        return new SumupImageInputBinding(rootView, ivCta, ivInput, progress);
                    }
                }
            }
            break missingId;
        }
        // For example, if ivCta and ivInput exist but progress does not, id is R.id.progress and
        // its full resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
