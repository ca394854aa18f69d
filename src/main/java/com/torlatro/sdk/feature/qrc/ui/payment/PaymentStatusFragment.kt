/*
 * Shows the status of a QR code payment as a spinner icon with a title and subtitle, switching
 * text, visibility and accessibility flags for the starting, scanned and authorizing states. The
 * owner calls render with each new PaymentViewState. Each handled state fills the views and then
 * releases the enter transition that onCreate postponed. The views are looked up in onViewCreated,
 * so render must only run after that. The scanned and authorizing states post a short delayed
 * announcement whose once-only flags live in the activity-scoped ResultViewModel.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import accessibility.announceTextView
import app.result.QrcLayoutConfig
import app.result.ResultViewModel
import res.ColorResources
import res.DimenResources
import res.IdResources
import res.LayoutResources
import res.StringResources
import java.util.concurrent.TimeUnit

internal abstract class PaymentStatusFragment : Fragment() {
    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var icon: ImageView
    /**
     * Scoped to the host activity, so its ready and loading flags outlive this fragment and are
     * shared with any fragment of that activity that uses ResultViewModel.
     */
    private val viewModel: ResultViewModel by activityViewModels()
    /**
     * Supplies the string resource ids for the authorizing and scanned texts; each subclass
     * chooses them.
     */
    abstract val texts: QrcLayoutConfig

    /**
     * Authorizing state: the icon is hidden from accessibility services while both texts are shown
     * and readable; the title's content description repeats its text as a plain string.
     */
    private fun applyPrimaryState(@Suppress("UNUSED_PARAMETER") value: PaymentViewState.AuthorizingState) {
        icon.contentDescription = null
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        titleText.setText(texts.authorizingTitle)
        titleText.contentDescription = getString(texts.authorizingTitle)
        titleText.visibility = View.VISIBLE
        titleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        subTitleText.setText(texts.authorizingSubtitle)
        subTitleText.visibility = View.VISIBLE
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // Releases the transition postponed in onCreate; without this the screen waits for the
        // full one-second timeout.
        startPostponedEnterTransition()
        scheduleTitleFadeIn()
    }

    /**
     * Scanned state: only the title is shown, and the subtitle is made invisible and also hidden
     * from accessibility so it is not read out.
     */
    private fun applySecondaryState(@Suppress("UNUSED_PARAMETER") value: PaymentViewState.ScannedState) {
        icon.contentDescription = null
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        titleText.setText(texts.scannedTitle)
        titleText.contentDescription = getString(texts.scannedTitle)
        titleText.visibility = View.VISIBLE
        titleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        subTitleText.visibility = View.INVISIBLE
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        startPostponedEnterTransition()
        scheduleSubTitleFadeIn()
    }

    // The view model flag makes sure the title is announced only once.
    private fun scheduleTitleFadeIn(): Boolean {
        fun fadeInTitle() {
            // The screen may have moved on within the delay; a detached fragment has no view model.
            if (!isAdded) return
            if (!viewModel.ready) {
                viewModel.ready = true
                titleText.announceTextView()
            }
        }
        // Runs after 100 ms on the title's handler; the returned Boolean is false if the runnable
        // could not be queued, and the callers here ignore it.
        return titleText.postDelayed({ fadeInTitle() }, 100L)
    }

    /**
     * Starting state: both texts are invisible and skipped by accessibility, so the spinner icon,
     * with its loading description, is the only element read out.
     */
    private fun applyLoadingState(@Suppress("UNUSED_PARAMETER") value: PaymentViewState.StartingState) {
        icon.contentDescription = getString(StringResources.loadingContentDescription)
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        titleText.visibility = View.INVISIBLE
        titleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        subTitleText.visibility = View.INVISIBLE
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        startPostponedEnterTransition()
    }

    private fun scheduleSubTitleFadeIn(): Boolean {
        fun fadeInSubTitle() {
            // The screen may have moved on within the delay; a detached fragment has no view model.
            if (!isAdded) return
            // Uses the separate loading flag, so this announcement of the title view fires at most
            // once per view model, independently of the one after the authorizing state.
            if (!viewModel.loading) {
                viewModel.loading = true
                titleText.announceTextView()
            }
        }
        return titleText.postDelayed({ fadeInSubTitle() }, 100L)
    }

    /**
     * Dispatches on the state type; any other state, such as InProgressState, leaves the views
     * unchanged.
     */
    fun render(value: PaymentViewState) {
        when (value) {
            is PaymentViewState.StartingState -> applyLoadingState(value)
            is PaymentViewState.ScannedState -> applySecondaryState(value)
            is PaymentViewState.AuthorizingState -> applyPrimaryState(value)
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until a render call releases it, or for at most one second.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    /**
     * Created in onViewCreated and kept so that onDestroyView can stop its animation.
     */
    private var spinner: CircularProgressDrawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.fragmentPaymentStatus, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the spinner once the view is gone; a new one is built with the next view.
        spinner?.stop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        titleText = view.findViewById(IdResources.paymentStatusTitle)
        subTitleText = view.findViewById(IdResources.paymentStatusSubtitle)
        icon = view.findViewById(IdResources.paymentStatusIcon)
        // Stroke width and colour come from resources, and start() begins spinning at once, before
        // any state is rendered.
        spinner = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = (resources.getDimension(DimenResources.progressStrokeWidth))
            setColorSchemeColors(ResourcesCompat.getColor(resources, ColorResources.progressColor, null))
            start()
        }
        icon.setImageDrawable(spinner)
    }
}
