/*
 * Binds a list of OttoSelectOption rows into a RecyclerView and changes each option's state in
 * place when its row is clicked. The select type, fixed at construction, picks both the row layout
 * in onCreateViewHolder and the binding path in onBindViewHolder. SINGLE styles the list item
 * itself, while the radio and multiple types drive a SelectControlComponent placed in the row's
 * trailing slot. Every click goes through toggleSelection, which updates the states, rebinds the
 * rows when needed and then reports the option and its list index to the listener.
 */
package ui.select

import analytics.ColorRes
import analytics.LayoutRes
import analytics.StringIds
import analytics.ViewIds
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import com.zalsavel.ui.components.select.OttoSelectOption
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import ui.ext.setVisible

/**
 * The options' states are changed directly on the list's elements, so whoever holds the same
 * objects sees the selection without copying it back.
 */
open class OptionsAdapter(
    private val context: Context,
    private val options: List<OttoSelectOption>,
    private val selectType: SelectType,
    private var itemClickListener: OnOptionClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = options.size

    /**
     * Recomputed by filtering on every access, so it reflects clicks made since the last read; for
     * example, states DEFAULT, SELECTED, SELECTED give the last two options in list order.
     */
    val selectedOptions: List<OttoSelectOption> get() = options.filter { it.state == OptionState.SELECTED }

    private fun toggleSelection(option: OttoSelectOption) {
        // Taken before any state changes; indexOf compares by equality, so it reports the first
        // matching element.
        val index = options.indexOf(option)

        when (selectType) {
            // Selects the clicked option, then returns every other SELECTED option, compared by
            // uuid, to DEFAULT and rebinds the rows.
            SelectType.SINGLE -> {
                option.state = OptionState.SELECTED
                options.filter { it.uuid != option.uuid }.forEach {
                    if (it.state == OptionState.SELECTED) {
                        it.state = OptionState.DEFAULT
                    }
                }
                notifyDataSetChanged()
            }
            SelectType.SINGLE_RADIO_BUTTON -> {
                option.state = OptionState.SELECTED
                options.filter { it.uuid != option.uuid }.forEach {
                    if (it.state == OptionState.SELECTED) {
                        it.state = OptionState.DEFAULT
                    }
                }
                notifyDataSetChanged()
            }
            // Flips only this option and does not rebind, because the click handler has already
            // flipped the visible control; the other options keep their states.
            SelectType.MULTIPLE -> {
                option.state = (
                    if (option.state == OptionState.SELECTED) OptionState.DEFAULT else OptionState.SELECTED
                )
            }
        }

        // Called after the state change, so the listener already sees the updated selection, for
        // example through selectedOptions in MULTIPLE mode.
        itemClickListener?.onOptionSelected(option, index)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = options[position]
        val listItemComponent = (holder as ViewHolder).listItemComponent
        listItemComponent.setDuplicateParentStates(true)
        when (selectType) {
            SelectType.SINGLE -> {
                listItemComponent.setPrimaryText(option.name)
                listItemComponent.setSecondaryText(option.description)
                with(listItemComponent.primaryText) {
                    // Derives the weight from the view's current typeface, so a recycled row that
                    // was bold is set back to normal when its option is no longer selected.
                    typeface = if (option.state == OptionState.SELECTED) {
                        Typeface.create(
                            listItemComponent.primaryText.typeface,
                            Typeface.BOLD
                        )
                    } else {
                        Typeface.create(
                            listItemComponent.primaryText.typeface,
                            Typeface.NORMAL
                        )
                    }
                }
                option.iconResId?.let { resId ->
                    listItemComponent.setLeadingIcon(resId)
                }

                val highPriorityColor: ColorStateList? = ResourcesCompat.getColorStateList(
                    listItemComponent.resources,
                    ColorRes.high_priority_color,
                    listItemComponent.context.theme
                )

                val mediumPriorityColor: ColorStateList? = ResourcesCompat.getColorStateList(
                    listItemComponent.resources,
                    ColorRes.medium_priority_color,
                    listItemComponent.context.theme
                )

                listItemComponent.setLeadingIconTintList(highPriorityColor)
                listItemComponent.setPrimaryTextColorList(highPriorityColor)
                listItemComponent.setSecondaryTextColorList(mediumPriorityColor)

                listItemComponent.setTrailingIcon(StringIds.selected_option)
                // The selected and enabled flags both come from the option state, and the trailing
                // icon is shown only on the selected row.
                listItemComponent.isSelected = option.state == OptionState.SELECTED
                listItemComponent.isEnabled = option.state != OptionState.DISABLED
                listItemComponent.trailingIconView.setVisible(listItemComponent.isSelected)

                // The click listener is replaced on every bind, so a recycled view acts on the
                // option it currently shows.
                holder.listItemComponent.setOnClickListener { toggleSelection(option) }
            }

            SelectType.SINGLE_RADIO_BUTTON, SelectType.MULTIPLE -> {
                // Relies on onCreateViewHolder having placed the control as the first child of the
                // trailing container for these two types.
                val selectControlComponent =
                    listItemComponent.trailingPrimaryContainer.getChildAt(0) as SelectControlComponent
                selectControlComponent.isDuplicateParentStateEnabled = true
                selectControlComponent.setLabel(option.name)
                selectControlComponent.setHintText(option.description)
                // The control does not handle touches itself; the row's listener below flips it
                // and updates the option.
                selectControlComponent.isClickable = false
                selectControlComponent.isChecked = option.state == OptionState.SELECTED
                listItemComponent.isEnabled = option.state != OptionState.DISABLED

                holder.listItemComponent.setOnClickListener {
                    // The control is flipped in place; toggleSelection rebinds the rows only for
                    // SINGLE_RADIO_BUTTON.
                    selectControlComponent.isChecked = !selectControlComponent.isChecked
                    toggleSelection(option)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without attaching it to the parent, because RecyclerView attaches the row
        // itself.
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(LayoutRes.option_list_item, parent, false)

        // Only these two types get a trailing control layout; bind casts the control it holds to
        // SelectControlComponent for them.
        when (selectType) {
            SelectType.SINGLE_RADIO_BUTTON -> {
                (view as OttoListItemComponent).setTrailingPrimaryCustomLayout(LayoutRes.option_select_control_radio)
            }
            SelectType.MULTIPLE -> {
                (view as OttoListItemComponent).setTrailingPrimaryCustomLayout(LayoutRes.option_select_control_multiple)
            }
            else -> Unit
        }

        return ViewHolder(view)
    }

    /**
     * Looks up the list item once per holder, so every bind reuses the same view.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val listItemComponent: OttoListItemComponent = view.findViewById(ViewIds.list_item_option)
    }

    /**
     * Receives the clicked option and its index in the adapter's list after its state has been
     * updated.
     */
    interface OnOptionClickListener {
        fun onOptionSelected(option: OttoSelectOption, position: Int)
    }
}
