/*
 * Vertical accordion with a header row, an expandable container and an optional bottom divider.
 * The addView override attaches those three views directly and sends every other child, including
 * children declared in XML, into the container. Expand, collapse, toggle and the state query all
 * delegate to the container. The container reports each direction change back so that the header
 * chevron rotates. Styled attributes are read in init after the header and container are attached,
 * so the divider is appended last.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupAccordionHeaderBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible

public class SumUpAccordion @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated without a parent; init attaches its root.
     */
    public val header: SumupAccordionHeaderBinding = SumupAccordionHeaderBinding.inflate(LayoutInflater.from(context))

    private val expandableContainer: SumUpAccordionExpandableLayout = SumUpAccordionExpandableLayout(context)
    private val bottomDivider: View = View(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.sumup_accordion_divider_height)
        )
        background = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.sumup_underline_background,
            context.theme
        )
    }

    /**
     * Children found in this list go straight into the accordion; all others are routed to the
     * container.
     */
    private val staticLayoutsList: List<View> = listOf(header.root, expandableContainer, bottomDivider)
    private var isExpanded: Boolean = false
    /**
     * Stays true until the first header click, so an initial expansion snaps the chevron instead
     * of animating it.
     */
    private var firstChevronRotation: Boolean = true

    public var showBottomDivider: Boolean = true
        set(value) {
            field = value
            with(bottomDivider) {
                if (value) {
                    // Inside with, parent is the divider's parent, while addView and removeView
                    // resolve to this accordion. Detaching first lets the setter run repeatedly
                    // and keeps the divider last.
                    if (parent != null) (parent as? ViewGroup)?.removeView(bottomDivider)
                    addView(this)
                } else removeView(bottomDivider)
            }
        }

    public var onStateChange: (Boolean) -> Unit = { /* No-op by default */ }
        set(value) {
            field = value
            // Only this setter forwards the callback, so the default no-op never reaches the
            // container.
            expandableContainer.onExpanded = value
        }

    init {
        orientation = VERTICAL

        addView(header.root)
        addView(expandableContainer)

        header.root.setOnClickListener {
            firstChevronRotation = false
            toggle()
        }
        setChevronRotation()

        context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpAccordion, 0, 0)
            .also(::handleAttributes)
    }

    private fun handleAttributes(typedArray: TypedArray) {
        // Each attribute is applied in this order, and recycle comes last because the array must
        // not be read after it.
        typedArray.setLeadingIcon()
        typedArray.setTitle()
        typedArray.setLabel()
        typedArray.setBottomDivider()
        typedArray.setExpanded()
        typedArray.recycle()
    }

    private fun TypedArray.setBottomDivider() {
        showBottomDivider = getBoolean(R.styleable.SumUpAccordion_sumupAccordionShowBottomDivider, true)
    }

    private fun setChevronRotation() {
        expandableContainer.onChevronDrawableResChange = setOnChevronDrawableResChange@{ isExpanding ->
            if (isExpanding) {
                if (firstChevronRotation) {
                    header.trailingIcon.rotation = -180f
                    return@setOnChevronDrawableResChange
                }
                header.trailingIcon.animate().rotation(-180f).setDuration(300L).start()
            } else header.trailingIcon.animate().rotation(0f).setDuration(300L).start()
        }
    }

    private fun TypedArray.setTitle() {
        getString(R.styleable.SumUpAccordion_sumupAccordionTitle)?.let { title ->
            if (title.isNotBlank()) header.title.text = title
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (staticLayoutsList.contains(child)) super.addView(child, index, params) else expandableContainer.addView(
            child,
            index,
            params
        )
    }

    public fun collapse(animate: Boolean = true) {
        this.expandableContainer.collapse(animate)
    }

    public fun expand(animate: Boolean = true) {
        this.expandableContainer.expand(animate)
    }

    public fun isExpanded(): Boolean = this.expandableContainer.isExpanded()

    public fun setExpanded(value: Boolean) {
        isExpanded = value
        // Applied without animation, which also suits the initial value coming from XML.
        if (value) expand(animate = false) else collapse(animate = false)
    }

    private fun TypedArray.setExpanded() {
        getBoolean(R.styleable.SumUpAccordion_sumupIsExpanded, false).let(::setExpanded)
    }

    public fun setLabel(value: CharSequence) {
        header.label.text = value
        // Unlike the XML path, this shows the label even when the text is blank.
        header.label.visible()
    }

    private fun TypedArray.setLabel() {
        getString(R.styleable.SumUpAccordion_sumupAccordionLabel)?.let { label ->
            if (label.isNotBlank()) {
                header.label.text = label
                header.label.visible()
            }
        }
    }

    public fun setLeadingIcon(@DrawableRes resId: Int) {
        // A resource ID of 0 is ignored and the current icon is kept, whereas the XML path hides
        // the icon.
        if (resId != 0) {
            header.leadingIcon.setImageResource(resId)
            header.leadingIcon.visible()
        }
    }

    private fun TypedArray.setLeadingIcon() {
        val value = TypedValue()
        getValue(R.styleable.SumUpAccordion_sumupAccordionLeadingIcon, value)
        // The resource ID is 0 when the attribute is missing or is not a reference, which hides
        // the icon.
        val resId = value.resourceId
        header.leadingIcon.run {
            if (resId == 0) gone() else {
                setImageResource(resId)
                visible()
            }
        }
    }

    public fun toggle(animate: Boolean = true) {
        this.expandableContainer.toggle(animate)
    }
}
