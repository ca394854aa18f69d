/*
 * Builder gathers the texts, icon, tint and request key in one arguments bundle and keeps the
 * cancelable flag apart; build hands both to a new fragment. onCreateDialog reads the bundle back
 * into an AlertDialog, and each button's click goes through report. The settings travel in the
 * arguments rather than in fields, so the framework restores them when it recreates the fragment.
 */
package com.zalsavel.ui.components.modal

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A modal dialog with an optional icon, a title, a description and up to two buttons. When a
 * request key is set, a button click is reported as a fragment result under that key: the bundle
 * holds "BUNDLE_KEY_CTA_CLICKED" with "BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED" or
 * "BUNDLE_KEY_RESULT_SECONDARY_CTA_CLICKED".
 */
class OttoDialogComponent : DialogFragment() {

    class Builder(private val context: Context) {
        private val args = Bundle()
        /**
         * Not stored in args: build sets it on the fragment's isCancelable, and onCreateDialog
         * never reads it.
         */
        private var cancelable = true

        fun setIcon(@DrawableRes icon: Int) = apply { args.putInt(ARG_ICON, icon) }

        fun setIconTint(@ColorInt color: Int) = apply { args.putInt(ARG_ICON_TINT, color) }

        /**
         * getText resolves the resource right away with the builder's context, so the bundle holds
         * the text itself, styling included.
         */
        fun setTitle(@StringRes title: Int) = apply { args.putCharSequence(ARG_TITLE, context.getText(title)) }

        fun setDescription(@StringRes description: Int) = setDescription(context.getText(description))

        fun setDescription(description: CharSequence) = apply { args.putCharSequence(ARG_DESCRIPTION, description) }

        fun setPrimaryButton(@StringRes text: Int) = apply { args.putCharSequence(ARG_PRIMARY, context.getText(text)) }

        fun setSecondaryButton(@StringRes text: Int) = apply { args.putCharSequence(ARG_SECONDARY, context.getText(text)) }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /**
         * Without a request key, a button click still closes the dialog, but report sends nothing.
         */
        fun setRequestKey(requestKey: String) = apply { args.putString(ARG_REQUEST_KEY, requestKey) }

        fun build(): OttoDialogComponent = OttoDialogComponent().also {
            it.arguments = args
            it.isCancelable = cancelable
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment has no arguments, so the dialog has to come from build.
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getCharSequence(ARG_TITLE))
            .setMessage(args.getCharSequence(ARG_DESCRIPTION))
        if (args.containsKey(ARG_ICON)) {
            ContextCompat.getDrawable(requireContext(), args.getInt(ARG_ICON))?.let { icon ->
                val drawable = DrawableCompat.wrap(icon.mutate())
                // The key check matters: getInt gives 0 for a missing key, and colour 0 is fully
                // transparent, which would hide the icon.
                if (args.containsKey(ARG_ICON_TINT)) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(args.getInt(ARG_ICON_TINT)))
                }
                builder.setIcon(drawable)
            }
        }
        // Primary maps to the positive button and secondary to the negative; an unset text leaves
        // that button out.
        args.getCharSequence(ARG_PRIMARY)?.let { text ->
            builder.setPositiveButton(text) { _, _ -> report(RESULT_PRIMARY) }
        }
        args.getCharSequence(ARG_SECONDARY)?.let { text ->
            builder.setNegativeButton(text) { _, _ -> report(RESULT_SECONDARY) }
        }
        return builder.create()
    }

    private fun report(result: String) {
        val requestKey = arguments?.getString(ARG_REQUEST_KEY) ?: return
        // The result goes to the parent fragment manager, so only a listener registered there
        // under the same request key receives it.
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(KEY_CTA_CLICKED to result))
    }

    private companion object {
        const val ARG_ICON = "icon"
        const val ARG_ICON_TINT = "iconTint"
        const val ARG_TITLE = "title"
        const val ARG_DESCRIPTION = "description"
        const val ARG_PRIMARY = "primary"
        const val ARG_SECONDARY = "secondary"
        const val ARG_REQUEST_KEY = "requestKey"
        const val KEY_CTA_CLICKED = "BUNDLE_KEY_CTA_CLICKED"
        const val RESULT_PRIMARY = "BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED"
        const val RESULT_SECONDARY = "BUNDLE_KEY_RESULT_SECONDARY_CTA_CLICKED"
    }
}
