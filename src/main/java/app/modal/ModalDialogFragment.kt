/*
 * Hosts subclass content in a coordinator layout that appears either as a centered dialog or, on
 * phones in bottom-sheet mode, as a BottomSheetBehavior sheet. onViewCreated looks up the views,
 * sizes the coordinator on tablets and sets up the sheet hidden and locked. The dialog's show
 * listener then opens it expanded or half expanded. In sheet mode, dismiss and back handling only
 * move the sheet to STATE_HIDDEN, and lockCallback performs the real dismissal on reaching that
 * state. Subclass callbacks receive sheet events through internalCallback rather than being
 * attached to the behavior.
 */
package app.modal

import android.animation.AnimatorInflater
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import analytics.DimenRes
import analytics.DrawableIds
import analytics.LayoutRes
import analytics.StyleRes
import analytics.ViewIds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsavel.ui.components.modal.LockableBottomSheetBehavior
import dialog.AdaptiveDialogFragment
import ui.ext.setVisible

/**
 * Subclasses must supply getDialogMode; the layout must contain the ids looked up in
 * onViewCreated, and the sheet container must sit in a CoordinatorLayout with a lockable bottom
 * sheet behavior.
 */
abstract class ModalDialogFragment : AdaptiveDialogFragment() {

    /**
     * View references are assigned in onViewCreated, stay null before it, and are read only
     * through safe calls.
     */
    private var contentView: View? = null
    private var coordinator: CoordinatorLayout? = null
    private var bottomSheetContainer: RelativeLayout? = null
    /**
     * Readable from outside, but only onViewCreated assigns it.
     */
    var appBar: AppBarLayout? = null
        private set
    private var footerView: View? = null
    private var dragHandleView: View? = null

    private var toolbar: Toolbar? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null
    /**
     * Obtained from bottomSheetContainer in setupBottomSheet; every state change elsewhere goes
     * through a safe call.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    abstract fun getDialogMode(): DialogMode
    override fun getLayoutResId(): Int = LayoutRes.modalDialog

    fun getToolbar(): Toolbar? = toolbar

    /**
     * Records the variant of the last dismiss request and is forced true in onDestroyView; it is
     * read only when dismissFromSheet runs, so the choice survives the hide animation.
     */
    private var stateLossAllowed = false

    /**
     * Backing value for isBottomSheetEnabled; applyInitialState reapplies it after show in phone
     * sheet mode.
     */
    private var bottomSheetEnabled = true
    /**
     * Subscriber callbacks in insertion order; addSheetCallback rejects duplicates, and
     * internalCallback forwards each event to them.
     */
    private val bottomSheetCallbacks = mutableListOf<BottomSheetBehavior.BottomSheetCallback>()

    // Pass bottom sheet state to registered callbacks
    private val internalCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            bottomSheetCallbacks.forEach { it.onSlide(bottomSheet, slideOffset) }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            bottomSheetCallbacks.forEach { it.onStateChanged(bottomSheet, newState) }
        }
    }

    // Dismiss dialog when bottom sheet is hidden
    private val lockCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) { /* no-op */ }

        override fun onStateChanged(bottomSheet: View, newState: Int) {

            // Only reaching STATE_HIDDEN dismisses; isAdded keeps a fragment that is no longer
            // attached from being dismissed again.
            if (newState == BottomSheetBehavior.STATE_HIDDEN && isAdded) {
                dismissFromSheet()
            }
        }
    }

    /**
     * Dismiss dialog and remove registered listeners
     */
    private fun dismissFromSheet() {
        bottomSheetCallbacks.forEach {
            bottomSheetBehavior?.removeBottomSheetCallback(it)
        }
        // After this, subscribers stop receiving events; lockCallback stays registered.
        bottomSheetBehavior?.removeBottomSheetCallback(internalCallback)

        // Calls go to the base dismiss directly, because this class's overrides would only set
        // STATE_HIDDEN again instead of closing.
        if (stateLossAllowed) {
            super.dismissAllowingStateLoss()
        } else {
            super.dismiss()
        }
    }

    /**
     * Hide bottom sheet, or dismiss dialog if it is already hidden.
     */
    private fun hideBottomSheet(behavior: BottomSheetBehavior<*>?) {
        behavior?.run {
            // An already hidden sheet produces no state change for lockCallback, so dismissal must
            // happen here; otherwise setting STATE_HIDDEN animates out and lockCallback dismisses
            // on arrival. A null behavior does nothing.
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                dismissFromSheet()
            } else {
                state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Lock dragging for the bottom sheet and register necessary listeners
     */
    private fun setupBottomSheet() {
        // BottomSheetBehavior.from throws if the container's layout params carry no
        // BottomSheetBehavior.
        bottomSheetBehavior = bottomSheetContainer?.let { BottomSheetBehavior.from<View>(it) }
        // Dragging stays locked until applyInitialState or isBottomSheetEnabled unlocks it on a
        // phone.
        setDraggingLocked(true)
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            isFitToContents = true
            halfExpandedRatio = .5f
            isHideable = true
            // Starting hidden lets the show listener animate the sheet into its first visible
            // state; the half ratio of 0.5 holds until observeLayout or applyHalfExpandedRatio
            // changes it.
            state = BottomSheetBehavior.STATE_HIDDEN
            // lockCallback is registered before internalCallback.
            addBottomSheetCallback(lockCallback)
            addBottomSheetCallback(internalCallback)
        }
    }

    /**
     * Expand bottom sheet  after it is shown.
     */
    private fun applyInitialState() {
        // Tablets and dialog mode open fully; phone sheets open at the half ratio, e.g. 0.5 of the
        // parent height, and then take the stored enabled flag.
        if (isTablet || getDialogMode() == DialogMode.MODAL_DIALOG) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            // Goes through the setter so the drag handle and the drag lock match the flag once the
            // sheet is shown.
            isBottomSheetEnabled = bottomSheetEnabled
        }
    }

    /**
     * Lock or unlock dragging for bottom sheet.
     */
    private fun setDraggingLocked(isLocked: Boolean) {
        (bottomSheetBehavior as LockableBottomSheetBehavior<View>).setLocked(isLocked)
    }

    /**
     * Handle back press or click on close button.
     * Dismiss dialog if back stack is empty.
     */
    private fun handleBackPress() {
        // Nested child screens are popped one at a time before the dialog itself closes.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            dismissDialog()
        }
    }

    /**
     * Dismiss dialog fragment
     */
    private fun dismissDialog() {
        // A phone sheet animates out first; otherwise Dialog.onBackPressed cancels the dialog when
        // it is cancelable.
        if (!isTablet && getDialogMode() == DialogMode.MODAL_BOTTOM_SHEET) {
            hideBottomSheet(bottomSheetBehavior)
        } else {
            dialog?.onBackPressed()
        }
    }

    /**
     * Try to dismiss bottom sheet.
     * @return True if dialog is shown as a bottom sheet, false otherwise
     * @param allowingStateLoss whether it is allowed to dismiss bottom sheet with state loss.
     */
    private fun tryDismissSheet(allowingStateLoss: Boolean): Boolean {
        // Stored even when the mode is not a sheet, though only the sheet path reads it later.
        this.stateLossAllowed = allowingStateLoss
        if (!isTablet && getDialogMode() == DialogMode.MODAL_BOTTOM_SHEET) {
            hideBottomSheet(bottomSheetBehavior)
            return true
        }
        return false
    }

    //region Public API

    /**
     * Register callback to react to bottom sheet changes
     */
    fun addSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        // Registered callbacks are never attached to the behavior itself; they only receive what
        // internalCallback forwards.
        if (!bottomSheetCallbacks.contains(callback)) {
            bottomSheetCallbacks.add(callback)
        }
    }

    /**
     * Listen for layout changes to determine optimal bottom sheet size
     */
    fun observeLayout(view: View, viewContent: View) {
        // Tablets skip sizing, keeping the sheet fully expanded.
        if (!isTablet) {
            view.viewTreeObserver.apply {
                // Adding a listener to an observer that is no longer alive throws, so it is
                // checked first.
                if (isAlive) {
                    // Runs once, on the next global layout pass, so later passes leave the sheet state alone.
                    addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val appBarHeight = view.findViewById<AppBarLayout>(ViewIds.appBar).measuredHeight
                            val footerHeight = viewContent.measuredHeight + appBarHeight
                            // Share of the whole view taken by content plus app bar: app bar
                            // 100px, content 500px, view 1200px gives 600/1200 = 0.5, a
                            // half-expanded sheet at 0.5; 900px of 1000px gives 0.9, so the sheet
                            // expands fully.
                            val half = footerHeight.toFloat() / view.measuredHeight
                            // Uses the same 0.7 limit that applyHalfExpandedRatio clamps to.
                            if (half <= .7) {
                                applyHalfExpandedRatio(half)
                                bottomSheetBehavior?.apply {
                                    // Passing through COLLAPSED makes HALF_EXPANDED a real state
                                    // change, so the sheet settles at the new ratio even if it was
                                    // already half expanded.
                                    state = BottomSheetBehavior.STATE_COLLAPSED
                                    state = BottomSheetBehavior.STATE_HALF_EXPANDED
                                }
                            } else {
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Enable or disable bottom sheet behavior
     */
    var isBottomSheetEnabled: Boolean
        get() = bottomSheetEnabled
        set(enableBottomSheetBehavior) = applyBottomSheetEnabled(enableBottomSheetBehavior)

    /**
     * Called by the isBottomSheetEnabled setter and, through it, by applyInitialState.
     */
    private fun applyBottomSheetEnabled(enableBottomSheetBehavior: Boolean) {
        bottomSheetEnabled = enableBottomSheetBehavior
        // The drag handle shows only on phones with the sheet enabled.
        dragHandleView?.setVisible(enableBottomSheetBehavior && !isTablet)
        // With the toolbar hidden, API 21 drops the app bar outline and later APIs load the
        // state-list animator; older APIs are left unchanged.
        if (toolbar?.visibility != View.VISIBLE) {
            when {
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP -> {
                    appBar?.outlineProvider = null
                }
                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP -> {
                    appBar?.stateListAnimator =
                        AnimatorInflater.loadStateListAnimator(requireContext(), DrawableIds.appBarStateListAnimator)
                }
            }
        }
        // Tablets stay locked whatever the flag says.
        setDraggingLocked(!enableBottomSheetBehavior || isTablet)
    }

    /**
     * Inflate layout into the content container
     */
    fun inflateContent(resId: Int) {
        // Must run after onViewCreated: before then contentView is null and the inflated layout is
        // not attached to the content container.
        val inflater = requireActivity().layoutInflater
        inflater.inflate(resId, contentView?.findViewById<FrameLayout>(ViewIds.contentContainer), true)
    }

    /**
     * Update bottom sheet half expanded ratio
     */
    fun applyHalfExpandedRatio(ratio: Float) {
        // Clamps to at most 0.7: 0.85 becomes 0.7, while 0.4 is kept.
        val floatRatio = if (ratio >= .7) .7F else ratio
        bottomSheetBehavior?.halfExpandedRatio = floatRatio
    }

    //endregion

    //region DialogFragment

    override fun dismiss() {
        // In phone sheet mode this only starts hiding; otherwise the base dismissal runs at once.
        if (!tryDismissSheet(false)) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (!tryDismissSheet(true)) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (getDialogMode() == DialogMode.MODAL_BOTTOM_SHEET) {
            dialog?.window?.attributes?.windowAnimations = StyleRes.bottomSheetAnimation
        }
        // The system-bar flag is needed for the transparent status bar colour to take effect.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor =
            ResourcesCompat.getColor(resources, android.R.color.transparent, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists here, so both listeners can be attached before it is shown.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        dialog?.setOnShowListener {
            applyInitialState()
        }
        // Only the key-up of Back is handled, so one press acts once; returning true consumes it
        // and keeps the dialog's default cancel from running.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && isCancelable) {
                handleBackPress()
                true
            } else {
                false
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Any sheet-driven dismissal that finishes after the view is torn down then uses the
        // state-loss variant.
        stateLossAllowed = true
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = view
        coordinator = view.findViewById(ViewIds.coordinator)
        bottomSheetContainer = view.findViewById(ViewIds.bottomSheet)
        toolbar = view.findViewById(ViewIds.toolbar)
        appBar = view.findViewById(ViewIds.appBar)
        dragHandleView = view.findViewById(ViewIds.dragHandle)
        footerView = view.findViewById(ViewIds.footer)
        primaryButton = view.findViewById(ViewIds.primaryButton)
        secondaryButton = view.findViewById(ViewIds.secondaryButton)

        // Tablet dialogs get a fixed width and height from dimension resources.
        if (isTablet) {
            coordinator?.layoutParams?.width = resources.getDimensionPixelSize(DimenRes.tabletDialogWidth)
            coordinator?.layoutParams?.height = resources.getDimensionPixelSize(DimenRes.tabletDialogHeight)
        }
        // The navigation icon pops child screens first, while the secondary button dismisses
        // straight away without touching the back stack.
        toolbar?.setNavigationOnClickListener { handleBackPress() }
        secondaryButton?.setOnClickListener { dismissDialog() }
        // Must come after the lookups, as it needs bottomSheetContainer.
        setupBottomSheet()
    }

    companion object
}
