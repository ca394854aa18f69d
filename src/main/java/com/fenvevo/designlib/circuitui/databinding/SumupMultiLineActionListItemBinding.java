/*
 * Collects the fourteen children of the sumup_multi_line_action_list_item layout into typed public
 * fields. These are text views, image views, a checkbox, a SumUpStatusLine, a divider, a Space,
 * and ConstraintLayout guidelines and barriers. inflate attaches the layout to a required parent
 * and binds that parent, so the container becomes the root. bind can also be called on any view
 * that already holds these children. bind looks the ids up one after another and builds the
 * binding only when every one is found. Otherwise it throws a NullPointerException naming the
 * first missing id, so a returned binding never has a null field.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine;

public final class SumupMultiLineActionListItemBinding implements ViewBinding {

    private final View rootView;

    /**
     * Guideline and Barrier are ConstraintLayout helpers that are themselves views, so they go
     * through the same required lookup as the visible children.
     */
    public final Guideline bottomGuide;

    /**
     * Typed as plain View, so any view class with this id is accepted.
     */
    public final View divider;

    public final Barrier endElementsBarrier;

    public final MaterialCheckBox itemCheckbox;

    public final TextView itemDescription;

    public final ShapeableImageView itemIcon;

    public final TextView itemLabel;

    public final TextView itemTitle;

    public final TextView secondLineContentSeparator;

    public final AppCompatImageView secondaryImage;

    /**
     * A Space takes up room in the layout without drawing anything; like the other fields, it must
     * exist for bind to succeed.
     */
    public final Space startFreeSpace;

    public final SumUpStatusLine statusLine;

    public final Guideline topGuide;

    public final Barrier verticalCenterBarrier;

    /**
     * Private; bind is the only caller and passes a non-null view for every parameter.
     */
    private SumupMultiLineActionListItemBinding(@NonNull View rootView,
            @NonNull Guideline bottomGuide, @NonNull View divider,
            @NonNull Barrier endElementsBarrier, @NonNull MaterialCheckBox itemCheckbox,
            @NonNull TextView itemDescription, @NonNull ShapeableImageView itemIcon,
            @NonNull TextView itemLabel, @NonNull TextView itemTitle,
            @NonNull TextView secondLineContentSeparator, @NonNull AppCompatImageView secondaryImage,
            @NonNull Space startFreeSpace, @NonNull SumUpStatusLine statusLine,
            @NonNull Guideline topGuide, @NonNull Barrier verticalCenterBarrier) {
        this.rootView = rootView;
        this.bottomGuide = bottomGuide;
        this.divider = divider;
        this.endElementsBarrier = endElementsBarrier;
        this.itemCheckbox = itemCheckbox;
        this.itemDescription = itemDescription;
        this.itemIcon = itemIcon;
        this.itemLabel = itemLabel;
        this.itemTitle = itemTitle;
        this.secondLineContentSeparator = secondLineContentSeparator;
        this.secondaryImage = secondaryImage;
        this.startFreeSpace = startFreeSpace;
        this.statusLine = statusLine;
        this.topGuide = topGuide;
        this.verticalCenterBarrier = verticalCenterBarrier;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupMultiLineActionListItemBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejects a null parent up front with the message "parent"; the @NonNull annotation does
        // not check this at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Two-argument inflate with a non-null parent attaches the content to parent; the returned
        // view is discarded.
        inflater.inflate(R.layout.sumup_multi_line_action_list_item, parent);
        // The parent, not the inflated content, is searched and stored as root, so getRoot returns
        // the caller's container.
        return bind(parent);
    }

    @NonNull
    public static SumupMultiLineActionListItemBinding bind(@NonNull View rootView) {
        // Holds the id being looked up at each step; when a lookup returns null it is left holding
        // that failed id for the exception below.
        int id;
        missingId:
        {
            // Each lookup is nested inside the previous one's null check, so the search stops at
            // the first missing view and later ids are never tried.
            id = R.id.bottom_guide;
            Guideline bottomGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (bottomGuide != null) {
                id = R.id.divider;
                // No cast is needed because the field is a plain View; every other lookup casts,
                // and throws ClassCastException if the found view is of a different type.
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = R.id.end_elements_barrier;
                    Barrier endElementsBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
                    if (endElementsBarrier != null) {
                        id = R.id.item_checkbox;
                        // The checkbox is required just like the other children.
                        MaterialCheckBox itemCheckbox = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, id);
                        if (itemCheckbox != null) {
                            id = R.id.item_description;
                            TextView itemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (itemDescription != null) {
                                id = R.id.item_icon;
                                ShapeableImageView itemIcon =
                                        (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                                if (itemIcon != null) {
                                    id = R.id.item_label;
                                    TextView itemLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (itemLabel != null) {
                                        id = R.id.item_title;
                                        TextView itemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (itemTitle != null) {
                                            id = R.id.second_line_content_separator;
                                            TextView secondLineContentSeparator =
                                                    (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (secondLineContentSeparator != null) {
                                                id = R.id.secondary_image;
                                                AppCompatImageView secondaryImage =
                                                        (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (secondaryImage != null) {
                                                    id = R.id.start_free_space;
                                                    // Space is found by id like any other child.
                                                    Space startFreeSpace =
                                                            (Space) ViewBindings.findChildViewById(rootView, id);
                                                    if (startFreeSpace != null) {
                                                        id = R.id.status_line;
                                                        SumUpStatusLine statusLine =
                                                                (SumUpStatusLine) ViewBindings.findChildViewById(
                                                                        rootView, id);
                                                        if (statusLine != null) {
                                                            id = R.id.top_guide;
                                                            Guideline topGuide =
                                                                    (Guideline) ViewBindings.findChildViewById(
                                                                            rootView, id);
                                                            if (topGuide != null) {
                                                                id = R.id.vertical_center_barrier;
                                                                Barrier verticalCenterBarrier =
                                                                        (Barrier) ViewBindings.findChildViewById(
                                                                                rootView, id);
                                                                // The last of the fourteen checks; reaching the
                                                                // constructor means every earlier lookup also
                                                                // succeeded.
                                                                if (verticalCenterBarrier != null) {
                                                                    return new SumupMultiLineActionListItemBinding(
                                                                            rootView, bottomGuide,
                                                                            divider,
                                                                            endElementsBarrier,
                                                                            itemCheckbox,
                                                                            itemDescription,
                                                                            itemIcon, itemLabel,
                                                                            itemTitle,
                                                                            secondLineContentSeparator,
                                                                            secondaryImage,
                                                                            startFreeSpace,
                                                                            statusLine, topGuide,
                                                                            verticalCenterBarrier);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached whenever any nested check failed; control skips the return and goes on to
            // build the error message.
            break missingId;
        }
        // Example: if every view up to item_icon is found but item_label is missing, id is
        // R.id.item_label, and getResourceName gives its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
