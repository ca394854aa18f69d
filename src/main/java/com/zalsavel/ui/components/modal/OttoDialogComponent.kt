package com.zalsavel.ui.components.modal

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * Alert dialog with a title, a description, an optional icon and up to two buttons. A button tap
 * is delivered as a fragment result under the request key to the fragment manager that shows the
 * dialog, with [BUNDLE_KEY_CTA_CLICKED] telling which button it was, and closes the dialog.
 */
class OttoDialogComponent : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getCharSequence(ARG_TITLE))
            .setMessage(args.getCharSequence(ARG_DESCRIPTION))

        val iconRes = args.getInt(ARG_ICON)
        if (iconRes != 0) {
            ContextCompat.getDrawable(requireContext(), iconRes)?.let { icon ->
                val wrapped = DrawableCompat.wrap(icon.mutate())
                if (args.containsKey(ARG_ICON_TINT)) {
                    DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(args.getInt(ARG_ICON_TINT)))
                }
                builder.setIcon(wrapped)
            }
        }

        args.getCharSequence(ARG_PRIMARY)?.let { label ->
            builder.setPositiveButton(label) { _, _ -> deliver(RESULT_PRIMARY_CTA_CLICKED) }
        }
        args.getCharSequence(ARG_SECONDARY)?.let { label ->
            builder.setNegativeButton(label) { _, _ -> deliver(RESULT_SECONDARY_CTA_CLICKED) }
        }
        return builder.create()
    }

    private fun deliver(result: String) {
        // Without a request key nobody listens, so only the dialog closes.
        requireArguments().getString(ARG_REQUEST_KEY)?.let { requestKey ->
            parentFragmentManager.setFragmentResult(requestKey, bundleOf(BUNDLE_KEY_CTA_CLICKED to result))
        }
    }

    /**
     * Resolves texts with [context] at once, so the dialog keeps them across recreation.
     */
    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var description: CharSequence? = null
        private var primary: CharSequence? = null
        private var secondary: CharSequence? = null
        private var icon: Int = 0
        private var iconTint: Int? = null
        private var cancelable: Boolean = true
        private var requestKey: String? = null

        fun setTitle(@StringRes title: Int): Builder = apply { this.title = context.getString(title) }

        fun setDescription(@StringRes description: Int): Builder =
            apply { this.description = context.getString(description) }

        fun setDescription(description: CharSequence): Builder = apply { this.description = description }

        fun setPrimaryButton(@StringRes label: Int): Builder = apply { primary = context.getString(label) }

        fun setSecondaryButton(@StringRes label: Int): Builder = apply { secondary = context.getString(label) }

        fun setIcon(@DrawableRes icon: Int): Builder = apply { this.icon = icon }

        fun setIconTint(@ColorInt color: Int): Builder = apply { iconTint = color }

        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        fun setRequestKey(requestKey: String): Builder = apply { this.requestKey = requestKey }

        fun build(): OttoDialogComponent = OttoDialogComponent().also { dialog ->
            dialog.arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, title)
                putCharSequence(ARG_DESCRIPTION, description)
                putCharSequence(ARG_PRIMARY, primary)
                putCharSequence(ARG_SECONDARY, secondary)
                putInt(ARG_ICON, icon)
                iconTint?.let { putInt(ARG_ICON_TINT, it) }
                putString(ARG_REQUEST_KEY, requestKey)
            }
            dialog.isCancelable = cancelable
        }
    }

    companion object {
        const val BUNDLE_KEY_CTA_CLICKED = "BUNDLE_KEY_CTA_CLICKED"
        const val RESULT_PRIMARY_CTA_CLICKED = "BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED"
        const val RESULT_SECONDARY_CTA_CLICKED = "BUNDLE_KEY_RESULT_SECONDARY_CTA_CLICKED"

        private const val ARG_TITLE = "OttoDialogComponent.title"
        private const val ARG_DESCRIPTION = "OttoDialogComponent.description"
        private const val ARG_PRIMARY = "OttoDialogComponent.primary"
        private const val ARG_SECONDARY = "OttoDialogComponent.secondary"
        private const val ARG_ICON = "OttoDialogComponent.icon"
        private const val ARG_ICON_TINT = "OttoDialogComponent.iconTint"
        private const val ARG_REQUEST_KEY = "OttoDialogComponent.requestKey"
    }
}
