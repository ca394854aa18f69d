/*
 * Collects the seventeen children of the sumup_multi_line_navigation_list_item layout into typed
 * public fields. These are text views, image views, a radio button, a SumUpStatusLine, two
 * SumUpStatusPill views, a divider, a Space and three ConstraintLayout guidelines. inflate
 * attaches the layout to a required parent, then binds that parent so the container becomes the
 * root. bind can also be used alone on a view that already contains the children. bind walks the
 * ids in a fixed order and constructs the binding only when all seventeen are present. Otherwise
 * it throws a NullPointerException naming the first id it could not find, so a returned binding
 * has no null fields.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine;
import com.fenvevo.designlib.circuitui.components.SumUpStatusPill;

public final class SumupMultiLineNavigationListItemBinding implements ViewBinding {

    /**
     * After inflate this is the parent container passed in, not a separately inflated view.
     */
    private final View rootView;

    /**
     * Guidelines are ConstraintLayout helper views, so they are looked up and required like
     * visible children.
     */
    public final Guideline bottomGuide;

    /**
     * Declared as plain View, so any view class carrying this id satisfies the lookup.
     */
    public final View divider;

    public final TextView itemDescription;

    public final TextView itemDetail;

    public final AppCompatImageView itemIcon;

    public final TextView itemLabel;

    public final TextView itemTitle;

    public final AppCompatImageView navigationCaret;

    /**
     * A framework RadioButton, required like the other children.
     */
    public final RadioButton radioButton;

    public final Guideline rightGuide;

    public final TextView secondLineContentSeparator;

    public final AppCompatImageView secondaryImage;

    public final Space startFreeSpace;

    public final SumUpStatusLine statusLine;

    /**
     * statusPill and statusPillEnd share a type but have separate ids and separate lookups, so
     * each is reported on its own when absent.
     */
    public final SumUpStatusPill statusPill;

    public final SumUpStatusPill statusPillEnd;

    public final Guideline topGuide;

    /**
     * Private; only bind constructs the binding, and only after all seventeen views were found.
     */
    private SumupMultiLineNavigationListItemBinding(@NonNull View rootView,
            @NonNull Guideline bottomGuide, @NonNull View divider,
            @NonNull TextView itemDescription, @NonNull TextView itemDetail,
            @NonNull AppCompatImageView itemIcon, @NonNull TextView itemLabel,
            @NonNull TextView itemTitle, @NonNull AppCompatImageView navigationCaret,
            @NonNull RadioButton radioButton, @NonNull Guideline rightGuide,
            @NonNull TextView secondLineContentSeparator, @NonNull AppCompatImageView secondaryImage,
            @NonNull Space startFreeSpace, @NonNull SumUpStatusLine statusLine,
            @NonNull SumUpStatusPill statusPill, @NonNull SumUpStatusPill statusPillEnd,
            @NonNull Guideline topGuide) {
        this.rootView = rootView;
        this.bottomGuide = bottomGuide;
        this.divider = divider;
        this.itemDescription = itemDescription;
        this.itemDetail = itemDetail;
        this.itemIcon = itemIcon;
        this.itemLabel = itemLabel;
        this.itemTitle = itemTitle;
        this.navigationCaret = navigationCaret;
        this.radioButton = radioButton;
        this.rightGuide = rightGuide;
        this.secondLineContentSeparator = secondLineContentSeparator;
        this.secondaryImage = secondaryImage;
        this.startFreeSpace = startFreeSpace;
        this.statusLine = statusLine;
        this.statusPill = statusPill;
        this.statusPillEnd = statusPillEnd;
        this.topGuide = topGuide;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupMultiLineNavigationListItemBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A null parent fails here with the message "parent" before any inflation; the annotation
        // does not enforce this at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent, this inflate overload attaches the layout's content to parent;
        // the returned view is ignored.
        inflater.inflate(R.layout.sumup_multi_line_navigation_list_item, parent);
        // Binding parent makes the container the search root and the value getRoot later returns.
        return bind(parent);
    }

    @NonNull
    public static SumupMultiLineNavigationListItemBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so after a failed check it still names the missing child
        // for the message below.
        int id;
        missingId:
        {
            // Each lookup sits inside the previous one's null check, so the first missing view
            // ends the search and later ids are not tried.
            id = R.id.bottom_guide;
            Guideline bottomGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (bottomGuide != null) {
                id = R.id.divider;
                // The only lookup without a cast; every other one casts and throws
                // ClassCastException if the view with that id has another type.
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = R.id.item_description;
                    TextView itemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (itemDescription != null) {
                        id = R.id.item_detail;
                        TextView itemDetail = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (itemDetail != null) {
                            id = R.id.item_icon;
                            // The icon here is an AppCompatImageView.
                            AppCompatImageView itemIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                            if (itemIcon != null) {
                                id = R.id.item_label;
                                TextView itemLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (itemLabel != null) {
                                    id = R.id.item_title;
                                    TextView itemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (itemTitle != null) {
                                        id = R.id.navigation_caret;
                                        AppCompatImageView navigationCaret =
                                                (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (navigationCaret != null) {
                                            id = R.id.radio_button;
                                            // The radio button must exist even though the layout
                                            // also offers other end elements such as the caret.
                                            RadioButton radioButton =
                                                    (RadioButton) ViewBindings.findChildViewById(rootView, id);
                                            if (radioButton != null) {
                                                id = R.id.right_guide;
                                                Guideline rightGuide =
                                                        (Guideline) ViewBindings.findChildViewById(rootView, id);
                                                if (rightGuide != null) {
                                                    id = R.id.second_line_content_separator;
                                                    TextView secondLineContentSeparator =
                                                            (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (secondLineContentSeparator != null) {
                                                        id = R.id.secondary_image;
                                                        AppCompatImageView secondaryImage =
                                                                (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (secondaryImage != null) {
                                                            id = R.id.start_free_space;
                                                            Space startFreeSpace =
                                                                    (Space) ViewBindings.findChildViewById(rootView,
                                                                            id);
                                                            if (startFreeSpace != null) {
                                                                id = R.id.status_line;
                                                                SumUpStatusLine statusLine =
                                                                        (SumUpStatusLine) ViewBindings.findChildViewById(
                                                                                rootView, id);
                                                                if (statusLine != null) {
                                                                    id = R.id.status_pill;
                                                                    // First of the two SumUpStatusPill lookups; if it is
                                                                    // missing, id stays R.id.status_pill and
                                                                    // status_pill_end is never checked.
                                                                    SumUpStatusPill statusPill =
                                                                            (SumUpStatusPill) ViewBindings.findChildViewById(
                                                                                    rootView, id);
                                                                    if (statusPill != null) {
                                                                        id = R.id.status_pill_end;
                                                                        // Second pill lookup, reached only when status_pill
                                                                        // was found.
                                                                        SumUpStatusPill statusPillEnd =
                                                                                (SumUpStatusPill) ViewBindings.findChildViewById(
                                                                                        rootView, id);
                                                                        if (statusPillEnd != null) {
                                                                            id = R.id.top_guide;
                                                                            Guideline topGuide =
                                                                                    (Guideline) ViewBindings.findChildViewById(
                                                                                            rootView,
                                                                                            id);
                                                                            // Final check; passing it means all seventeen
                                                                            // lookups succeeded.
                                                                            if (topGuide != null) {
                                                                                // The argument order matches the constructor's
                                                                                // parameter list, which also follows the lookup
                                                                                // order above.
                                                                                return new SumupMultiLineNavigationListItemBinding(
                                                                                        rootView,
                                                                                        bottomGuide,
                                                                                        divider,
                                                                                        itemDescription,
                                                                                        itemDetail,
                                                                                        itemIcon,
                                                                                        itemLabel,
                                                                                        itemTitle,
                                                                                        navigationCaret,
                                                                                        radioButton,
                                                                                        rightGuide,
                                                                                        secondLineContentSeparator,
                                                                                        secondaryImage,
                                                                                        startFreeSpace,
                                                                                        statusLine,
                                                                                        statusPill,
                                                                                        statusPillEnd,
                                                                                        topGuide);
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
                    }
                }
            }
            // Taken when any nested check failed; it leaves the block without returning a binding.
            break missingId;
        }
        // Example: if everything through radio_button is found but right_guide is missing, id is
        // R.id.right_guide, and the thrown message ends with that id's full package:type/entry
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
