/*
 * Builds a row of checkable Chips from a list of Model values and, after each chip click, reports
 * which chips are checked. The init block reads type and wrapContentHorizontally from styled
 * attributes, and setItems then rebuilds every child. Each chip's click listener first calls
 * selectItem, which applies the single- or multi-select rule, and then passes the child indices of
 * all checked chips to onSelectionChanged. Stroke width shows the selection: borderWidth when
 * unchecked and selectedBorderWidth when checked. Listeners read type and onSelectionChanged at
 * click time, so changing either after setItems affects later clicks.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.google.android.material.chip.Chip
import com.fenvevo.designlib.circuitui.R

/**
 * SumUp Selector implementation
 *
 * This class represents a material [Chip] interpretation of SumUp design language.
 * Supports default single select flow or multiselect flow with configuration from XML attribute.
 *
 * <b>Note that for now SelectorItem are added only programmatically with [SumUpSelector.Model]
 * */
class SumUpSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Receives a new list of checked child indices, in child order, after every chip click. By
     * default it does nothing.
     */
    var onSelectionChanged: (MutableList<Int>) -> Unit = {}

    var type: Type = Type.SINGLE_SELECT
    var wrapContentHorizontally: Boolean = false

    data class Model(
        val text: String,
        val state: State = State.Default,
    )

    enum class Type {
        SINGLE_SELECT,
        MULTI_SELECT,
    }

    private val innerSpacing = resources.getDimensionPixelSize(R.dimen.sumup_selector_inner_spacing)
    private val borderWidth = resources.getDimensionPixelSize(R.dimen.sumup_selector_border_default_width).toFloat()
    private val selectedBorderWidth =
        resources.getDimensionPixelSize(R.dimen.sumup_selector_border_active_width).toFloat()
    private val borderRadius = resources.getDimensionPixelSize(R.dimen.sumup_selector_border_radius_width).toFloat()

    enum class State {
        Default,
        Disabled,
        Active,
    }

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpSelector, defStyleAttr, 0).apply {
            // The XML integer is used as an index into Type.values(), so the attribute's values
            // must follow the declaration order: 0 is SINGLE_SELECT and 1 is MULTI_SELECT. If the
            // attribute is unset, the current default's ordinal is used.
            type =
                Type.values()[getInteger(
                    R.styleable.SumUpSelector_sumupSelectorType,
                    type.ordinal
                )]
            wrapContentHorizontally = getBoolean(R.styleable.SumUpSelector_sumupSelectorWrapHorizontally, false)
            recycle()
        }
    }

    private fun Chip.deselect() {
        isChecked = false
        chipStrokeWidth = borderWidth
    }

    private fun Chip.select() {
        isChecked = true
        chipStrokeWidth = selectedBorderWidth
    }

    private fun onEachChipAfterClick(
        action: (Int, Chip) -> (Unit),
    ) {
        // Every child is cast to Chip, so children should only be added through setItems.
        for (index in 0 until childCount) {
            action(index, getChildAt(index) as Chip)
        }
    }

    private fun selectItem(index: Int) {
        when (type) {
            // Example: with three chips and a click on index 1, chips 0 and 2 become unchecked
            // with the thin stroke, and chip 1 becomes checked with the thick stroke. Because
            // select() sets isChecked back to true, clicking a chip that is already selected
            // leaves it selected.
            Type.SINGLE_SELECT -> onEachChipAfterClick { i, item ->
                when {
                    i == index -> item.select()
                    else -> item.deselect()
                }
            }
            // In multi-select the chip has already toggled its own checked state on click. Only
            // the stroke width is brought in line with that state.
            Type.MULTI_SELECT -> onEachChipAfterClick { _, item ->
                item.chipStrokeWidth = when {
                    item.isChecked -> selectedBorderWidth
                    else -> borderWidth
                }
            }
        }
    }

    /**
     * Applies the [items] to the current [SumUpSelector]
     *
     * <b>Note! This replaces any existing components added previously</b>
     */
    fun setItems(items: List<Model>) {
        // Clearing all children first keeps each chip's child index equal to its position in
        // items, and that index is what the listeners report.
        this.removeAllViews()
        items.forEachIndexed { i, it ->
            val item = LayoutInflater.from(context)
                .inflate(R.layout.sumup_selector_item, this, false) as Chip
            item.apply {
                text = it.text
                setTextAppearance(R.style.SumUpTextBody_1)
                // Only State.Disabled disables a chip; Default and Active chips stay clickable.
                isEnabled = !(it.state == State.Disabled)
                isCheckable = true
                chipIcon = null
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                chipStrokeWidth = borderWidth
                chipCornerRadius = borderRadius

                // The reported list is rebuilt from every child's isChecked on each click rather
                // than tracked separately.
                setOnClickListener {
                    selectItem(i)
                    onSelectionChanged(this@SumUpSelector.children
                        .filter {
                            it as Chip
                            it.isChecked
                        }
                        .map { this@SumUpSelector.indexOfChild(it) }
                        .toMutableList())
                }
            }

            // Without wrapping, a width of 0 with weight 1 splits a horizontal row equally among
            // the chips.
            val layoutParams = when {
                wrapContentHorizontally -> LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                else -> LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1f
                )
            }

            // Set end margin to all Chips except the last one
            if (i < items.lastIndex) {
                layoutParams.marginEnd = innerSpacing
            }

            // Active items start checked with the thick stroke, and onSelectionChanged is not
            // called here. In single-select mode several Active items stay checked until the first
            // click.
            if (it.state == State.Active) {
                item.select()
            }

            this.addView(item, layoutParams)
        }
    }
}
