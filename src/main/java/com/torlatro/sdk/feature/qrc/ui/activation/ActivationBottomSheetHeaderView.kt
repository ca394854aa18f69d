/*
 * Renders the header of an activation bottom sheet in one of three states: a toggle with enabled
 * or disabled text, a step subtitle with a progress bar, or an error with an action button.
 * Callers build it through Creator.create, which injects the string resources that every update
 * method reads, and then pass states to showState. showState fills the texts first, then chooses
 * which of the toggle, action button and progress bar is visible, and finally adjusts
 * accessibility when a service is running. Toggle changes and action clicks go to a single
 * Listener, which is dropped when its lifecycle owner is destroyed.
 */
package com.torlatro.sdk.feature.qrc.ui.activation

import accessibility.AccessibilityConfig
import accessibility.isLargeFontScale
import accessibility.setAccessibilityConfig
import ui.activation.AccessibilityMode
import ui.activation.resolveAccessibilityMode
import qrc.activation.FailureReason2
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.torlatro.sdk.feature.qrc.ui.observer.runOnDestroy
import ui.ext.isAccessibilityServiceEnabled
import res.ColorResources
import res.IdResources
import res.LayoutResources

/**
 * Injectable [ViewResources] - bind via [Creator.create].
 */
class ActivationBottomSheetHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Must run before the first showState call. Every update method reads viewResources, and the
     * lateinit property throws if it is still unset.
     */
    private fun setViewResources(viewResources: ViewResources) {
        this.viewResources = viewResources
    }

    /**
     * Interface definition for a callback to be invoked upon the sequence of an activation process.
     */
    interface Listener {

        /**
         * Called when the action button has been clicked.
         */
        fun onActionClicked()

        /**
         * Called when the toggle switch is toggled.
         *
         * @param isChecked True if checked, otherwise false.
         */
        fun onToggled(isChecked: Boolean)
    }

    /**
     * Resources should be set on construction, these are the injectable requirements for a
     * [ActivationBottomSheetHeaderView].
     */
    interface ViewResources {

        @get:StringRes
        val stepOneSubtitle: Int

        @get:StringRes
        val defaultSubtitle: Int

        @get:StringRes
        val errorSubtitlePermissionDenied: Int

        @get:StringRes
        val errorSubtitleLocationFetchFailed: Int

        @get:StringRes
        val subtitleTitle: Int

        @get:StringRes
        val subtitleDescription: Int

        @get:StringRes
        val enabledTitle: Int

        @get:StringRes
        val enabledSubtitle: Int

        @get:StringRes
        val disabledTitle: Int

        @get:StringRes
        val disabledSubtitle: Int

        /**
         * Nullable. When it is null, an error state without a reason shows only the default
         * subtitle, with nothing appended.
         */
        @get:StringRes
        val errorLinkText: Int?

        @get:StringRes
        val actionText: Int

        @get:StringRes
        val title: Int
    }

    /**
     * The possible states for the [ActivationBottomSheetHeaderView], simply call [showState] with the appropriate
     * state.
     */
    sealed class State {

        /**
         * Shows the toggle, checked when isEnabled is true, together with the matching enabled or
         * disabled title and subtitle.
         */
        class EnabledState(val isEnabled: Boolean) : State()
        /**
         * Step 1 selects stepOneSubtitle and step 2 selects subtitleDescription. Any other value,
         * including 0 or a negative number, falls back to defaultSubtitle.
         */
        class SubtitleState(val subtitleStep: Int) : State()
        /**
         * A null error gives the default subtitle plus the optional link text. LocationFetchFailed
         * gets its own subtitle, and every other reason uses the permission-denied text.
         */
        class ErrorState(val error: FailureReason2?) : State()
    }

    /**
     * Factory for [ActivationBottomSheetHeaderView]. Requires that all
     * [ViewResources] is defined.
     */
    companion object Creator {

        /**
         * Returns an instance to the activation process view.
         *
         * @param context Non-null reference to the context.
         * @param viewResources Non-null reference to the resources needed to properly create this view.
         */
        fun create(
            context: Context,
            viewResources: ViewResources,
        ): ActivationBottomSheetHeaderView {
            val container = ActivationBottomSheetHeaderView(context = context)
            container.setViewResources(viewResources)
            return container
        }
    }

    /**
     * The three state configs below are identical: each sets the TextView class name and an
     * unchecked flag. applyAccessibility passes one of them to setAccessibilityConfig according to
     * the state.
     */
    private object ErrorStateAccessibility : (AccessibilityConfig) -> Unit {

        override fun invoke(config: AccessibilityConfig) = with(config) {
            className = TextView::class.java.name
            checked = false
        }
    }

    private object SubtitleStateAccessibility : (AccessibilityConfig) -> Unit {

        override fun invoke(config: AccessibilityConfig) = with(config) {
            className = TextView::class.java.name
            checked = false
        }
    }

    private object EnabledStateAccessibility : (AccessibilityConfig) -> Unit {

        override fun invoke(config: AccessibilityConfig) = with(config) {
            className = TextView::class.java.name
            checked = false
        }
    }

    /**
     * The container reports Button as its class name, while the per-state configs set className to
     * TextView through setAccessibilityConfig.
     */
    override fun getAccessibilityClassName(): CharSequence = Button::class.java.name

    private lateinit var viewResources: ViewResources

    /**
     * Resolved once, at construction. It picks the layout inflated below and decides whether
     * updateError hides the title, so later changes to the settings do not affect an existing
     * view.
     */
    private val mode = context.resolveAccessibilityMode()

    private val titleView: TextView
    private val subtitleView: TextView
    private val actionButton: Button
    private val progressBar: ProgressBar
    private val toggle: SwitchComponent

    /**
     * Forwards checked changes to whichever Listener is attached when they happen. With no
     * listener attached, they are ignored.
     */
    private val switchListener = SelectControlComponent.OnCheckedChangeListener { _, isChecked ->
        listener?.onToggled(isChecked)
    }

    private var listener: Listener? = null

    init {
        // Inflates a different layout in accessibility mode. Both layouts must contain all five
        // ids looked up below.
        View.inflate(
            context,
            when (mode) {
                AccessibilityMode.Default -> LayoutResources.activationHeader
                AccessibilityMode.Accessibility -> LayoutResources.activationHeaderAccessibility
            },
            this
        )

        titleView = findViewById(IdResources.headerTitle)
        subtitleView = findViewById(IdResources.headerSubtitle)
        actionButton = findViewById(IdResources.headerActionButton)
        progressBar = findViewById(IdResources.headerProgressBar)
        toggle = findViewById(IdResources.headerToggle)

        actionButton.setOnClickListener {
            onActionClick()
        }
        toggle.addOnCheckedChangeListener(switchListener)

        // Hidden until an EnabledState is shown. After that, updateVisibility controls it.
        toggle.visibility = View.GONE
    }

    private fun onActionClick() {
        listener?.onActionClicked()
    }

    private fun updateToggle(enabled: Boolean) {
        // Writes isChecked only when it differs, so showing the same enabled value again does not
        // set the switch a second time.
        if (toggle.isChecked != enabled) toggle.isChecked = enabled

        val title = resources.getString(
            if (enabled) viewResources.enabledTitle else viewResources.disabledTitle
        )
        val subtitle = resources.getString(
            if (enabled) viewResources.enabledSubtitle else viewResources.disabledSubtitle
        )
        // Resets the subtitle color, which an earlier error state may have changed to the error
        // color.
        val subtitleColor = ContextCompat.getColor(context, ColorResources.defaultText)

        // Makes the title visible again, since updateError hides it in accessibility mode.
        titleView.visibility = View.VISIBLE
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.setTextColor(subtitleColor)

        // Joins three strings with ". " between them: the header title, the enabled or disabled
        // title, and its subtitle.
        contentDescription =
            "${resources.getString(viewResources.title)}. $title. $subtitle"
    }

    private fun updateSubtitle(subtitleStep: Int) {
        val title = resources.getString(viewResources.subtitleTitle)
        val subtitle = resources.getString(
            when (subtitleStep) {
                1 -> viewResources.stepOneSubtitle
                2 -> viewResources.subtitleDescription
                else -> viewResources.defaultSubtitle
            }
        )
        val subtitleColor = ContextCompat.getColor(context, ColorResources.defaultText)

        titleView.visibility = View.VISIBLE
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.setTextColor(subtitleColor)

        // The description always reads subtitleDescription, even when the visible subtitle is the
        // step-one or default text.
        contentDescription = "$title. ${resources.getString(viewResources.subtitleDescription)}"
    }

    private fun updateError(error: FailureReason2?) {
        val title = resources.getString(viewResources.title)

        // Built as a spannable so that the optional link text can carry underline and color spans.
        val spannableString = SpannableStringBuilder()
        if (error != null) {
            val subtitleRes = when (error) {
                is FailureReason2.LocationFetchFailed -> viewResources.errorSubtitleLocationFetchFailed
                else -> viewResources.errorSubtitlePermissionDenied
            }

            spannableString.append(context.getString(subtitleRes))
        } else {
            spannableString.append(context.getString(viewResources.defaultSubtitle))
            // Appended only for a null error and only when the resource is defined, separated from
            // the default subtitle by one space.
            viewResources.errorLinkText?.let {
                spannableString.append(" ")
                // The link is only styled when no accessibility service or large font scale is active
                if (!context.isAccessibilityServiceEnabled() && !context.isLargeFontScale()) {
                    val color = ContextCompat.getColor(context, ColorResources.linkText)

                    val foregroundColorSpan = ForegroundColorSpan(color)
                    // Taken after the space, so both spans cover only the link text. For example,
                    // a 20-character subtitle plus the space gives start 21, and a 9-character
                    // link then gives an end of 30.
                    val start = spannableString.length
                    val end: Int

                    // The start argument is evaluated before append runs, so it equals start. The
                    // end argument is the length after appending, so the underline covers exactly
                    // the link text.
                    spannableString.setSpan(
                        UnderlineSpan(),
                        spannableString.length,
                        spannableString.append(
                            context.getString(it)
                        ).length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    // Now equals the end used for the underline, so the color span covers the same
                    // range.
                    end = spannableString.length
                    spannableString.setSpan(
                        foregroundColorSpan,
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                } else {
                    // With an accessibility service running or a large font scale, the link text
                    // is appended with no spans.
                    spannableString.append(
                        context.getString(it)
                    )
                }
            }
        }

        // The error color is used only when a reason is given. A null error keeps the default text
        // color.
        val color = ContextCompat.getColor(
            context,
            if (error != null) ColorResources.errorText else ColorResources.defaultText
        )

        // There is no else branch here. In accessibility mode the title stays hidden until
        // updateToggle or updateSubtitle sets it visible again.
        if (mode == AccessibilityMode.Accessibility) {
            titleView.visibility = View.GONE
        }

        titleView.text = title
        subtitleView.text = spannableString
        subtitleView.setTextColor(color)

        // The text is set on every error update, but updateVisibility shows the button only for
        // ErrorState.
        actionButton.setText(viewResources.actionText)
    }

    /**
     * self applies to the container, and children applies one value to each direct child.
     * NO_HIDE_DESCENDANTS on the children also hides their subtrees.
     */
    private fun setAccessibilityImportance(self: Int, children: Int) {
        importantForAccessibility = self
        children.let { value ->
            this.children.forEach { child ->
                child.importantForAccessibility = value
            }
        }
    }

    private fun applyAccessibility(state: State) {
        // Without an active accessibility service nothing changes here, so importance values set
        // by an earlier call stay in place.
        if (context.isAccessibilityServiceEnabled()) {
            // Enabled and subtitle states expose the container as one node with its children
            // hidden, so the contentDescription set by the update methods is what gets read. The
            // error state does the reverse, leaving the texts and the action button reachable one
            // by one.
            when (state) {
                is State.EnabledState -> {
                    setAccessibilityConfig(EnabledStateAccessibility)
                    setOnClickListener(null)
                    setAccessibilityImportance(
                        self = View.IMPORTANT_FOR_ACCESSIBILITY_YES,
                        children = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    )
                }
                is State.ErrorState -> {
                    setAccessibilityConfig(ErrorStateAccessibility)
                    setOnClickListener(null)
                    setAccessibilityImportance(
                        self = View.IMPORTANT_FOR_ACCESSIBILITY_NO,
                        children = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    )
                }
                is State.SubtitleState -> {
                    setAccessibilityConfig(SubtitleStateAccessibility)
                    setOnClickListener(null)
                    setAccessibilityImportance(
                        self = View.IMPORTANT_FOR_ACCESSIBILITY_YES,
                        children = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    )
                }
                else -> Unit
            }
        }
    }

    private fun updateVisibility(state: State) {
        // Net result: EnabledState shows only the toggle. ErrorState shows
        // only the action button, enabled. SubtitleState shows only the progress bar.
        with(state is State.EnabledState) {
            toggle.visibility = if (this) View.VISIBLE else View.GONE
        }
        with(state is State.ErrorState) {
            actionButton.visibility = if (this) View.VISIBLE else View.GONE
            // The button is disabled whenever it is hidden, so outside ErrorState it stays
            // disabled.
            actionButton.isEnabled = this
        }
        with(state is State.SubtitleState) {
            progressBar.visibility = if (this) View.VISIBLE else View.GONE
        }

        if (state is State.EnabledState) {
            toggle.visibility = View.VISIBLE
            actionButton.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Replaces any earlier listener. The destroy hook clears the field only if this same listener
     * is still attached, so destroying an older owner does not remove a newer listener.
     */
    fun attachListener(owner: LifecycleOwner, listener: Listener) {
        owner.lifecycle.runOnDestroy {
            if (this.listener === listener) {
                this.listener = null
            }
        }

        this.listener = listener
    }

    /**
     * Texts are set before visibility and accessibility, so the contentDescription is already
     * current when applyAccessibility exposes the container as a single node.
     */
    fun showState(state: State) {
        when (state) {
            is State.EnabledState -> {
                updateToggle(state.isEnabled)
            }
            is State.ErrorState -> {
                updateError(state.error)
            }
            is State.SubtitleState -> {
                updateSubtitle(state.subtitleStep)
            }
        }
        updateVisibility(state)
        applyAccessibility(state)
    }
}
