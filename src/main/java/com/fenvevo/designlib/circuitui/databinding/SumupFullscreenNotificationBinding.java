/*
 * Collects the child views of the sumup_fullscreen_notification layout into typed public fields: a
 * ConstraintLayout root with two text views, an image view and two SumUpButton instances. Both
 * inflate methods end in bind, and bind can also be called on a view that was already inflated.
 * bind looks up each required child by id and builds the binding only when all five are found.
 * Otherwise it throws a NullPointerException that names the first id it could not find.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpButton;

public final class SumupFullscreenNotificationBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextView notificationDescription;

    public final ImageView notificationImage;

    public final SumUpButton notificationPrimaryButton;

    public final SumUpButton notificationTertiaryButton;

    public final TextView notificationTitle;

    /**
     * Private, so bind is the only way to create an instance, and it does so only after all five
     * lookups returned non-null views.
     */
    private SumupFullscreenNotificationBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView notificationDescription, @NonNull ImageView notificationImage,
            @NonNull SumUpButton notificationPrimaryButton,
            @NonNull SumUpButton notificationTertiaryButton, @NonNull TextView notificationTitle) {
        this.rootView = rootView;
        this.notificationDescription = notificationDescription;
        this.notificationImage = notificationImage;
        this.notificationPrimaryButton = notificationPrimaryButton;
        this.notificationTertiaryButton = notificationTertiaryButton;
        this.notificationTitle = notificationTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SumupFullscreenNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout parameters from a container and is not attached;
        // the caller adds it to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SumupFullscreenNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout root and not
        // the parent, while a non-null parent still supplies layout parameters; when
        // attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.sumup_fullscreen_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SumupFullscreenNotificationBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so when control leaves the labelled block it still holds
        // the id whose lookup failed.
        int id;
        missingId:
        {
            id = R.id.notification_description;
            TextView notificationDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (notificationDescription != null) {
                id = R.id.notification_image;
                ImageView notificationImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (notificationImage != null) {
                    id = R.id.notification_primary_button;
                    SumUpButton notificationPrimaryButton = (SumUpButton) ViewBindings.findChildViewById(rootView, id);
                    if (notificationPrimaryButton != null) {
                        id = R.id.notification_tertiary_button;
                        SumUpButton notificationTertiaryButton = (SumUpButton) ViewBindings.findChildViewById(rootView,
                                id);
                        if (notificationTertiaryButton != null) {
                            id = R.id.notification_title;
                            TextView notificationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (notificationTitle != null) {
                                // The root is cast to ConstraintLayout here, so binding a view of
                                // another type throws ClassCastException even if every child
                                // exists.
                                return new SumupFullscreenNotificationBinding((ConstraintLayout) rootView,
                                        notificationDescription, notificationImage,
                                        notificationPrimaryButton, notificationTertiaryButton,
                                        notificationTitle);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Example: the description, image and primary button are found but the tertiary button is
        // not, so id is R.id.notification_tertiary_button and the message carries its full
        // package:type/entry resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
