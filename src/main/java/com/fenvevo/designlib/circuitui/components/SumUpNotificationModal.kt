package com.fenvevo.designlib.circuitui.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SingleActionModal
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalActionListener
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalType

/**
 * This is a standard implementation of a modal in CircuitUI.
 *
 * In order to use this modal, a subclass has to define the
 * content of the modal.
 */
abstract class SumUpNotificationModal : DialogFragment() {
    private lateinit var image: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var primaryButton: SumUpButton
    private lateinit var secondaryButton: SumUpButton

    private var singleActionModal: SingleActionModal? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is chosen from notificationModalType; every one of these layouts must contain
        // the five view ids looked up in onViewCreated.
        val layoutId = when (notificationModalType) {
            SumUpNotificationModalType.HORIZONTAL -> R.layout.sumup_notification_modal_hotizontal
            SumUpNotificationModalType.VERTICAL -> R.layout.sumup_notification_modal_vertical
            SumUpNotificationModalType.HORIZONTAL_DESTRUCTIVE -> R.layout.sumup_notification_modal_horizontal_destructive
            SumUpNotificationModalType.VERTICAL_DESTRUCTIVE -> R.layout.sumup_notification_modal_vertical_destructive
        }
        // The transparent background lets the layout's own shape show. The title feature is
        // requested before the view is inflated, since requestFeature must come before content is
        // added to the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(layoutId, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        image = view.findViewById(R.id.notification_modal_image)
        title = view.findViewById(R.id.notification_modal_title)
        description = view.findViewById(R.id.notification_modal_description)
        primaryButton = view.findViewById(R.id.sumup_notification_modal_positive_button)
        secondaryButton = view.findViewById(R.id.sumup_notification_modal_negative_button)

        imageDrawable?.let { image.setImageDrawable(it) }
        title.text = titleText

        // A null descriptionText hides the description and clears its margins, so only the title
        // sits above the buttons.
        descriptionText?.let {
            description.text = it
        } ?: run {
            val descriptionMargin = description.layoutParams as LinearLayout.LayoutParams
            descriptionMargin.setMargins(0, 0, 0, 0)
            description.layoutParams = descriptionMargin
            description.visibility = View.GONE
        }

        primaryButton.text = primaryButtonText
        secondaryButton.text = secondaryButtonText

        // This listener has to dismiss the fragment onclick
        primaryButton.setOnClickListener {
            primaryButtonAction.onAction()
            dismiss()
        }

        // This listener has to dismiss the fragment onclick
        secondaryButton.setOnClickListener {
            secondaryButtonAction.onAction()
            dismiss()
        }

        // With no single action set, both buttons stay as the layout defines them. PRIMARY keeps
        // only the primary button and SECONDARY only the secondary one, each with zero margins.
        // This is read only here, so setSingleActionModal must be called before the view is
        // created.
        singleActionModal?.let { type ->
            if (type == SingleActionModal.PRIMARY) {
                val primaryButtonMargin = primaryButton.layoutParams as LinearLayout.LayoutParams
                primaryButtonMargin.setMargins(0, 0, 0, 0)
                primaryButton.layoutParams = primaryButtonMargin
                primaryButton.visibility = View.VISIBLE
            } else {
                primaryButton.visibility = View.GONE
            }

            if (type == SingleActionModal.SECONDARY) {
                val secondaryButtonMargin = secondaryButton.layoutParams as LinearLayout.LayoutParams
                secondaryButtonMargin.setMargins(0, 0, 0, 0)
                secondaryButton.layoutParams = secondaryButtonMargin
                secondaryButton.visibility = View.VISIBLE
            } else {
                secondaryButton.visibility = View.GONE
            }
        }
    }

    /**
     * Add the type of modal you want to create if you have an
     * implementation of the abstract classes provided.
     * @param singleAction the SingleActionModal enum, PRIMARY OR SECONDARY.
     */
    fun setSingleActionModal(singleAction: SingleActionModal): SumUpNotificationModal {
        // Returns this so it can be chained before showing the modal.
        singleActionModal = singleAction
        return this
    }

    /**
     * Indicates the type modal you are going to use.
     */
    abstract val notificationModalType: SumUpNotificationModalType

    /**
     * The Drawable you want to display in the modal.
     */
    abstract val imageDrawable: Drawable?

    /**
     * The text header of the modal.
     */
    abstract val titleText: String

    /**
     * The text body of the modal.
     */
    abstract val descriptionText: String?

    /**
     * The text of the primary button.
     */
    abstract val primaryButtonText: String

    /**
     * The text of the secondary button.
     */
    abstract val secondaryButtonText: String

    /**
     * Called when the primary button is clicked, just before the modal dismisses itself.
     */
    abstract val primaryButtonAction: SumUpNotificationModalActionListener

    abstract val secondaryButtonAction: SumUpNotificationModalActionListener
}
