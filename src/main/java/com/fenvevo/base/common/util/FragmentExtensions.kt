package com.fenvevo.base.common.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.fenvevo.base.common.R

import java.io.File

const val SHARE_PDF_FILE_REQUEST_CODE = 99

/**
 * Fire a share intent for the provided PDF [uri] by displaying an app chooser to the user.
 *
 * @param uri the PDF [uri] to be shared.
 * @param notificationReceiver Optional notification broadcast receiver that receives an intent
 * with information about the chosen target component within the activity chooser.
 */
@JvmOverloads
fun Fragment.sharePdfFile(
    uri: Uri?,
    notificationReceiver: BroadcastReceiver? = null,
) {
    // A null uri does nothing; no chooser is shown.
    uri ?: return
    val shareIntent = Intent().apply {
        // Assigning flags replaces any earlier ones. The read grant lets the chosen app open the
        // content URI.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        action = Intent.ACTION_SEND
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
    }
    val intentSender = notificationReceiver?.let {
        // The receiver is addressed by class only, so the passed instance itself never gets the
        // broadcast. It must be mutable so the chooser can fill in the chosen component, and
        // newer platform versions require the mutability flag to be stated.
        PendingIntent.getBroadcast(
            requireContext(),
            SHARE_PDF_FILE_REQUEST_CODE,
            Intent(requireContext(), notificationReceiver::class.java),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0,
        )
    }?.intentSender
    openAppChooser(intent = shareIntent, intentSender = intentSender)
}

/**
 * Fire a share intent for the provided PDF [file] by displaying an app chooser to the user.
 *
 * @param file the PDF [file] to be shared.
 * @param notificationReceiver Optional notification broadcast receiver that receives an intent
 * with information about the chosen target component within the activity chooser.
 */
@JvmOverloads
fun Fragment.sharePdfFile(
    file: File?,
    notificationReceiver: BroadcastReceiver? = null,
) {
    file ?: return
    // Must match a FileProvider authority declared in the manifest. getUriForFile throws for files
    // outside its configured paths.
    val authority = requireContext().getString(R.string.sumup_picture_provider_authority)
    val uri = FileProvider.getUriForFile(requireContext(), authority, file)
    sharePdfFile(uri = uri, notificationReceiver = notificationReceiver)
}

/**
 * Display an app chooser to the user.
 *
 * @param intent the [Intent] to be opened.
 * @param intentSender Optional notification broadcast receiver that receives an intent
 * with information about the chosen target component within the activity chooser.
 * See [Intent.EXTRA_CHOSEN_COMPONENT].
 */
fun Fragment.openAppChooser(
    intent: Intent,
    intentSender: IntentSender? = null,
) {
    // With no app able to handle the intent, nothing happens instead of an
    // ActivityNotFoundException.
    if (intent.resolveActivity(requireActivity().packageManager) != null) {
        startActivity(Intent.createChooser(intent, null, intentSender))
    }
}

/**
 * Fire an intent to open/view the provided PDF [uri].
 *
 * @param uri the PDF [uri] to be opened.
 */
fun Fragment.viewPdf(uri: Uri) {
    val viewPdfIntent = Intent().apply {
        action = Intent.ACTION_VIEW
        setDataAndType(uri, "application/pdf")
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // Added after the flags assignment above; swapping the two lines would drop it.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    openAppChooser(viewPdfIntent)
}
