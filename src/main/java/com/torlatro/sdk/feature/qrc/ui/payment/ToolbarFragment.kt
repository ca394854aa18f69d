/*
 * Shows the payment toolbar and, beneath it, a child fragment chosen by the payment state. render
 * maps each PaymentViewState to a method that sets the visibility of the toolbar and the info
 * button, and then replaces the child in paymentContentContainer with a fresh fragment from one of
 * the abstract factories. Each show method calls a factory every time, so showChildFragment's
 * check on the last child class name is what keeps repeated states from restarting the child. The
 * info sheet is added on top in the parent's container with a back stack entry, so back removes
 * it.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.result.CompletionFragment
import app.result.InfoFragment
import app.result.TitleResources
import res.AnimResources
import res.DrawableResources
import res.IdResources
import res.LayoutResources

internal abstract class ToolbarFragment : Fragment() {
    protected lateinit var toolbar: Toolbar
    private lateinit var infoButton: View
    /**
     * Class name of the last committed child; null until the first render.
     */
    private var childName: String? = null
    abstract val labels: TitleResources

    abstract fun createHelpFragment(): QrCodeFragment

    abstract fun createPaymentFragment(): PaymentStatusFragment

    abstract fun createFallbackFragment(): QrcPaymentStateFragment

    abstract fun createStatusFragment(): CompletionFragment

    abstract fun createInfoFragment(): InfoFragment

    /**
     * Uses a fade transition and no back stack entry, so back does not step through payment
     * states.
     */
    private fun showChildFragment(fragment: Fragment) {
        val tag = fragment.javaClass.name
        if (childName === tag) {
            return
        }
        childFragmentManager.beginTransaction()
            .disallowAddToBackStack()
            .setReorderingAllowed(true)
            .replace(IdResources.paymentContentContainer, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
        // Recorded right after commit, which runs asynchronously, so the replacement may still be
        // pending when the next render arrives.
        childName = tag
    }

    /**
     * Hiding uses INVISIBLE so the slot keeps its space, and it hides descendants from
     * accessibility so a disabled button is not announced.
     */
    private fun setInfoButtonVisible(btn: View, value: Boolean) {
        btn.visibility = if (value) View.VISIBLE else View.INVISIBLE
        btn.isEnabled = value
        btn.importantForAccessibility = if (value) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    /**
     * Authorizing state: the toolbar is hidden and disabled, and the payment status fragment is
     * shown.
     */
    open fun hideToolbarAndInfo() {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        setInfoButtonVisible(infoButton, false)
        showChildFragment(createPaymentFragment())
    }

    /**
     * Completed state: the toolbar is hidden in the same way, but the child is the completion
     * fragment from createStatusFragment.
     */
    open fun showLoadingToolbar(@Suppress("UNUSED_PARAMETER") value: PaymentViewState.CompletedState) {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        setInfoButtonVisible(infoButton, false)
        showChildFragment(createStatusFragment())
    }

    /**
     * When the failed state finishes the flow, the current child stays in place and no fallback
     * screen is built.
     */
    open fun showFailedToolbar(value: PaymentViewState.FailedState) {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        setInfoButtonVisible(infoButton, false)
        if (!value.finish) {
            showChildFragment(createFallbackFragment())
        }
    }

    /**
     * In-progress state: the only state that enables the info button, shown with the QR code
     * fragment from createHelpFragment.
     */
    open fun showToolbarWithInfo() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setInfoButtonVisible(infoButton, true)
        showChildFragment(createHelpFragment())
    }

    open fun showToolbarWithoutInfo() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setInfoButtonVisible(infoButton, false)
        showChildFragment(createPaymentFragment())
    }

    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Returns true for every item, so the click counts as handled even when it is not the info
     * item.
     */
    private fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            IdResources.infoMenuItem -> {
                showInfoSheet()
            }
        }
        return true
    }

    /**
     * Adds rather than replaces, so the payment screen stays underneath; back pops the qrc_info
     * entry with the pop animations.
     */
    fun showInfoSheet() {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                AnimResources.infoEnter, AnimResources.infoExit,
                AnimResources.infoPopEnter, AnimResources.infoPopExit
            )
            .add(IdResources.fragmentContainer, createInfoFragment())
            .addToBackStack("qrc_info")
            .commit()
    }

    open fun showToolbarDefault() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setInfoButtonVisible(infoButton, false)
        showChildFragment(createPaymentFragment())
    }

    /**
     * StartingState and ScannedState both show the payment fragment with a visible toolbar and no
     * info button; any other state changes nothing.
     */
    fun render(value: PaymentViewState) {
        when (value) {
            is PaymentViewState.StartingState ->
                showToolbarDefault()
            is PaymentViewState.InProgressState ->
                showToolbarWithInfo()
            is PaymentViewState.ScannedState ->
                showToolbarWithoutInfo()
            is PaymentViewState.AuthorizingState ->
                hideToolbarAndInfo()
            is PaymentViewState.FailedState ->
                showFailedToolbar(value)
            is PaymentViewState.CompletedState ->
                showLoadingToolbar(value)
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.fragmentQrcPayment, container, false)
    }

    /**
     * Every show method touches toolbar and infoButton, so render must not be called before this
     * has run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.title = getString(labels.title)
        toolbar.setNavigationOnClickListener {
            onBackClicked(it)
        }
        toolbar.inflateMenu(DrawableResources.toolbarActions)
        toolbar.setOnMenuItemClickListener {
            onMenuItemClicked(it)
        }
        infoButton = toolbar.findViewById(IdResources.infoMenuItem)
        infoButton.contentDescription = getString(labels.learnMoreContentDesc)
    }
}
