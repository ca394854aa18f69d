/*
 * Hosts a shared activation screen: subclasses supply the pager items, the sheet body and the
 * configuration, and react to toggles, retries, page changes and sheet expansion. onCreate picks
 * an accessibility or default layout mode. onCreateView inflates the matching layout, and
 * onViewCreated wires the pager, toolbar, header and content. It then puts the header and content
 * either into fixed containers or into an animated bottom sheet. updateHeaderEnabled,
 * updateSubtitle and showError share the last shown header state, so some changes between states
 * also trigger an accessibility announcement. Tapping the header action opens a requirements
 * screen and calls onRetry only when that screen reports success.
 */
package com.torlatro.sdk.feature.qrc.ui.activation

import accessibility.announceView
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.remote.TransactionType
import com.torlatro.sdk.core.permission.Prerequisite
import nl.AnimResources
import nl.DimenResources
import nl.IdResources
import nl.LayoutResources
import permissions.requirements.RequirementsFragment
import qrc.activation.FailureReason2
import ui.activation.AccessibilityMode
import ui.activation.ItemList
import ui.activation.resolveAccessibilityMode

/**
 * Base fragment implementation for the uniform activation screen
 */
internal abstract class ActivationFragment : Fragment() {
    /**
     * Provides the content for the viewpager
     */
    abstract fun createItemList(): ItemList

    /**
     * Provides the body content to the bottom sheet
     */
    abstract fun createContentView(): View

    /**
     * Bundled configuration object for various customisations
     */
    abstract fun getConfig(): ActivationConfig

    /**
     * On header toggle changed
     */
    abstract fun onToggled(isChecked: Boolean)

    /**
     * Retry, once the requirements are granted
     */
    abstract fun onRetry()

    /**
     * On page selected
     */
    abstract fun onPageSelected(position: Int, isLast: Boolean)

    /**
     * Contents of the bottom sheet expanded
     */
    abstract fun onSheetExpanded()

    /**
     * Like the other lateinit views here, this is assigned in onViewCreated. Calling
     * updateHeaderEnabled, updateSubtitle or showError before that throws, because headerView is
     * not yet initialized.
     */
    private lateinit var pagerView: ActivationPagerView

    // Layout views
    private lateinit var headerView: ActivationBottomSheetHeaderView
    private lateinit var contentView: View
    private lateinit var toolbar: Toolbar

    // potential layout views
    private var bottomSheetView: ActivationBottomSheetView? = null

    // view states
    private var state: ActivationBottomSheetHeaderView.State? = null
    /**
     * These callback objects are created once per fragment instance and reused each time the view
     * is recreated. Each one only forwards to the abstract hooks or to showRequirements.
     */
    private val headerCallbacks = HeaderCallbacks()
    private val sheetCallbacks = SheetCallbacks()

    /**
     * The toggle goes straight to the subclass hook. The action click goes through the
     * requirements flow first, so onRetry runs only after a grant.
     */
    private inner class HeaderCallbacks : ActivationBottomSheetHeaderView.Listener {
        override fun onToggled(isChecked: Boolean) = this@ActivationFragment.onToggled(isChecked)
        override fun onActionClicked() = showRequirements(HeaderRetryAction(this@ActivationFragment))
    }

    private inner class SheetCallbacks : ActivationBottomSheetView.ExpandCallback {
        override fun onExpanded() = onSheetExpanded()
    }

    /**
     * Wraps the fragment so the requirements result can call onRetry later as a plain function.
     */
    private class HeaderRetryAction(private val fragment: ActivationFragment) : () -> Unit {
        override fun invoke() {
            fragment.onRetry()
        }
    }

    /**
     * Adds a requirements screen for location permission, the location system feature and payment
     * authentication. It then waits for its result on the parent manager and calls onGranted only
     * for a success code.
     */
    private fun showRequirements(onGranted: () -> Unit) {
        val manager = parentFragmentManager
        val tag = RequirementsFragment::class.java.name

        val fragment = RequirementsFragment.Builder()
            .withRequirement(Prerequisite.Permission.Location)
            .withRequirement(Prerequisite.SystemFeature.Location)
            .withRequirement(Prerequisite.Authentication.Granted(TransactionType.Payment))
            .build()

        // The listener is tied to this fragment's lifecycle, and registering again for the same
        // key replaces the earlier one. A bundle without the code falls back to 0, which counts as
        // not granted.
        manager.setFragmentResultListener(
            "RequirementsFragment:RESULT_TAG",
            this
        ) { _, bundle ->
            val resultCode: Int = bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0)
            // The back stack is popped only while the requirements fragment is still present. This
            // keeps a late result from popping an unrelated entry.
            if (manager.findFragmentByTag(tag) != null) {
                manager.popBackStack()
            }

            // result code 1 signals that the requirements were granted
            if (resultCode == 1) {
                // The grant callback runs after the pop has been requested, so the retry happens
                // once the requirements screen is being dismissed.
                onGranted()
            }
        }

        // The screen is added over the activity content and put on the back stack, so both the
        // back button and the popBackStack above can remove it.
        manager.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(null)
            .commit()
    }


    /**
     * Create a view for the sheet header, indicating the state of the payment preparation
     */
    private fun createHeaderView(): ActivationBottomSheetHeaderView {
        return ActivationBottomSheetHeaderView.Creator.create(requireContext(), getConfig())
    }

    /**
     * setupAccessibilityLayout
     * @param root the custom view inflated for accessibility mode
     */
    private fun setupAccessibilityLayout(root: View) {
        // In accessibility mode there is no bottom sheet: the header and content go into fixed
        // containers, and only the pager gets a computed height.
        val header = root.findViewById<ViewGroup>(IdResources.bottomSheetHeaderContainer)
        header.addView(headerView)
        val contents = root.findViewById<ViewGroup>(IdResources.bottomSheetContentContainer)
        contents.addView(contentView)
        val top = root.findViewById<ViewGroup>(IdResources.pagerContainer)
        // Posted so that top has been measured first. For example, with a container 1200px tall
        // and a peek height of 300px, the pager becomes 900px tall.
        top.post {
            val peekHeight = resources.getDimensionPixelSize(DimenResources.peekHeight)
            val lp = pagerView.layoutParams
            lp.height = top.height - peekHeight
            pagerView.layoutParams = lp
        }
    }

    /**
     * setup standard uniform bottom sheet layout
     * @param root the custom view inflated for standard mode
     */
    private fun setupDefaultLayout(root: View) {
        // If the layout has no sheet with this id, every ?. call below does nothing and no
        // animation runs.
        bottomSheetView = root.findViewById(IdResources.activationBottomSheet)
        bottomSheetView?.bindCallback(viewLifecycleOwner, sheetCallbacks)
        bottomSheetView?.addSheetContent(headerView)
        bottomSheetView?.addScrollContent(contentView)

        val anim = AnimationUtils.loadAnimation(requireContext(), AnimResources.bottomSheetEnter)
        // A tension of 2.5 makes the sheet move past its resting position on entry and settle
        // back.
        anim.interpolator = OvershootInterpolator(2.5f)
        bottomSheetView?.startAnimation(anim)
    }

    /**
     * Update header for enabled state
     */
    fun updateHeaderEnabled(isEnabled: Boolean) {
        // The title is announced only when the previous state was a subtitle. The announcement is
        // posted so it runs after the header has shown the new state.
        val newState = ActivationBottomSheetHeaderView.State.EnabledState(isEnabled)
        headerView.showState(newState)
        if (state is ActivationBottomSheetHeaderView.State.SubtitleState) {
            headerView.post {
                headerView.announceView(
                    getString(getConfig().headerTitleRes),
                    true
                )
            }
        }
        state = newState
    }

    /**
     * Update header for subtitle
     */
    fun updateSubtitle(subtitleStrRes: Int) {
        val newState = ActivationBottomSheetHeaderView.State.SubtitleState(subtitleStrRes)
        headerView.showState(newState)
        // Moving from an error state to a subtitle triggers an announcement without explicit text;
        // other changes into a subtitle stay silent.
        if (state is ActivationBottomSheetHeaderView.State.ErrorState) {
            headerView.post {
                headerView.announceView(null, true)
            }
        }
        state = newState
    }

    /**
     * Update header for error state
     */
    fun showError(failureReason: FailureReason2?) {
        // An error replaces the header state but never triggers an announcement. A null reason is
        // passed on unchanged.
        val newState = ActivationBottomSheetHeaderView.State.ErrorState(failureReason)
        headerView.showState(newState)
        state = newState
    }

    /**
     * Launch the given [Intent], ignore if null
     */
    fun launchIntent(intent: Intent?) {
        // A null intent is skipped, so callers can pass an optional intent directly.
        intent?.let { startActivity(it) }
    }

    /**
     * The type of layout we will inflate
     */
    private lateinit var layoutType: AccessibilityMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode is resolved once per fragment instance. A recreated view reuses it even if the
        // accessibility settings changed in the meantime.
        layoutType = requireContext().resolveAccessibilityMode()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val layoutRes = when (layoutType) {
            AccessibilityMode.Accessibility -> LayoutResources.activationFragmentAccessibility
            AccessibilityMode.Default -> LayoutResources.activationFragment
        }
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager gets its items before the listener is attached. Page selections fired while
        // the content is being set therefore do not reach onPageSelected.
        pagerView = view.findViewById(IdResources.activationPagerView)
        pagerView.setContent(createItemList())
        pagerView.observeLifecycle(
            viewLifecycleOwner,
            object : ActivationPagerView.PageSelectionListener {
                override fun onPageSelected(position: Int, isLastPage: Boolean) =
                    this@ActivationFragment.onPageSelected(position, isLastPage)
            })
        toolbar = view.findViewById(IdResources.toolbar)
        // The title comes from the config's view resources. Navigating up finishes the whole
        // activity instead of popping this fragment.
        toolbar.title = getString(getConfig().title)
        toolbar.setNavigationOnClickListener { requireActivity().finish() }

        // Config
        headerView = createHeaderView()
        // The listener is bound to the view lifecycle, not the fragment lifecycle, so it is
        // dropped when the view is destroyed.
        headerView.attachListener(viewLifecycleOwner, headerCallbacks)
        contentView = createContentView()

        // Both setup paths add headerView and contentView, so both must already be created at this
        // point.
        when (layoutType) {
            AccessibilityMode.Accessibility -> setupAccessibilityLayout(view)
            AccessibilityMode.Default -> setupDefaultLayout(view)
        }
    }

}
