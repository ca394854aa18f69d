/*
 * Configures an AlertDialog builder as a confirmation that can't be dismissed by back press or
 * outside tap. It has a message and two buttons that run the caller's callbacks.
 */
package app.navigation

import androidx.appcompat.app.AlertDialog
import cardreader.ui.impl.StringIds

internal fun createConfirmDialog(
    dialog: AlertDialog.Builder,
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog.Builder {
    return dialog.configureDialog(onPositive, onNegative)
}

private fun AlertDialog.Builder.configureDialog(
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog.Builder {
    setMessage(context.getString(StringIds.confirmMessage))
    // The negative callback runs before the dialog is dismissed, while the positive one runs after
    // it.
    setNegativeButton(context.getString(StringIds.confirmNegativeButton)) { dialog, _ ->
        onNegative()
        dialog.dismiss()
    }
    setPositiveButton(context.getString(StringIds.confirmPositiveButton)) { dialog, _ ->
        dialog.dismiss()
        onPositive()
    }
    setCancelable(false)
    return this
}
