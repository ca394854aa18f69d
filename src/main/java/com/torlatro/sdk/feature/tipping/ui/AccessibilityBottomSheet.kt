/*
 * Shows a modal bottom sheet where the user picks an accessibility mode, and reports the pick or a
 * dismissal to an optional Listener. newInstance stores whether Speech is among the offered modes,
 * and onViewCreated reads that flag to either wire the spoken content button or hide it and call
 * observeLayout. Every exit path calls dismissAllowingStateLoss. The actionChosen flag and the
 * clearing of the listener keep one interaction from reporting both a pick and a dismissal, or a
 * dismissal twice.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import cardreader.AccessibilityMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ui.ext.setVisible
import app.modal.DialogMode
import app.modal.ModalDialogFragment
import res.LayoutRes
import res.ViewIds

internal class AccessibilityBottomSheet : ModalDialogFragment() {

    /**
     * Set after a mode is picked, so a later hidden-state callback does not also send onDismiss.
     */
    private var actionChosen = false
    /**
     * Held only in memory, so a recreated sheet has no listener until setListener is called again.
     */
    private var listener: Listener? = null
    private lateinit var highContrastButton: View
    private lateinit var spokenContentButton: View
    private lateinit var cancelButton: Button

    override fun getDialogMode() = DialogMode.MODAL_BOTTOM_SHEET

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isBottomSheetEnabled = false
        inflateContent(LayoutRes.accessibility_bottom_sheet)

        highContrastButton = view.findViewById(ViewIds.high_contrast_button)
        spokenContentButton = view.findViewById(ViewIds.spoken_content_button)
        cancelButton = view.findViewById(ViewIds.cancel_button)

        highContrastButton.setOnClickListener {
            listener?.onModeSelected(AccessibilityMode.HighContrast)
            actionChosen = true
            dismissAllowingStateLoss()
        }

        // Missing arguments count as false, so the Speech option is hidden.
        if (arguments?.getBoolean(PARAM_IS_TALKBACK_AVAILABLE) == true) {
            spokenContentButton.setOnClickListener {
                listener?.onModeSelected(AccessibilityMode.Speech)
                actionChosen = true
                dismissAllowingStateLoss()
            }
        } else {
            spokenContentButton.visibility = View.GONE
            val infoView = view.findViewById<View>(ViewIds.accessibility_info)
            observeLayout(view, infoView)
        }

        cancelButton.setOnClickListener {
            listener?.onDismiss()
            // Cleared so a hidden-state callback that may follow cannot send onDismiss a second
            // time.
            listener = null
            dismissAllowingStateLoss()
        }

        addSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Swiped away: only report a dismissal if no mode was picked
                    if (!actionChosen) {
                        listener?.onDismiss()
                    }

                    // The listener is also cleared after a mode pick here, so no later event
                    // reaches it.
                    listener = null
                    dismissAllowingStateLoss()
                }
            }
        })

        getToolbar()?.setVisible(false)
    }

    interface Listener {
        fun onModeSelected(mode: AccessibilityMode)
        fun onDismiss()
    }

    companion object {
        const val TAG = "AccessibilityBottomSheet"
        private const val PARAM_IS_TALKBACK_AVAILABLE = "is_talkback_available"
        fun getTag() = TAG

        /**
         * For example, modes [HighContrast] store false and hide the spoken content button. The
         * high contrast button is shown whatever the list holds.
         */
        fun newInstance(accessibilityModes: List<AccessibilityMode>) = AccessibilityBottomSheet().apply {
            arguments = Bundle().apply {
                putBoolean(PARAM_IS_TALKBACK_AVAILABLE, accessibilityModes.contains(AccessibilityMode.Speech))
            }
        }
    }
}
