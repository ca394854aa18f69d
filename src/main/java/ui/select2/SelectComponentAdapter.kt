/*
 * Shows a list of SelectOption values as rows and changes their states when a row is clicked.
 * getView reuses rows through a ViewHolder stored in the view tag, and bindViewHolder then sets
 * the text, the bold typeface, the description and the control that fits the mode. A click runs
 * toggleOption, which writes the new state into the option object itself, reports it to the single
 * or multi listener depending on the mode, and redraws the list. The options are the caller's own
 * objects, so their state changes are visible outside the adapter.
 */
package ui.select2

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.zalsavel.ui.components.selectcomponent.SelectComponent
import com.zalsavel.ui.components.selectcomponent.SelectOption
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import ui.R
import ui.select2.OptionState.DEFAULT
import ui.select2.OptionState.DISABLED
import ui.select2.OptionState.SELECTED

/**
 * The superclass is given no list, so the count, item and enabled lookups are overridden to read
 * options instead.
 */
class SelectComponentAdapter(
    context: Context,
    private var options: List<SelectOption>,
    private val singleItemListener: SingleItemListener,
    private val type: SelectComponent.SelectMode,
    private val multiItemListener: MultiItemListener
) :
    ArrayAdapter<SelectOption>(context, R.layout.select_list_item) {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * performFiltering returns empty results and publishResults only invalidates the data set, so
     * typing never narrows the options; convertResultToString gives the option's name.
     */
    private var filter: Filter = object : Filter() {
        override fun convertResultToString(result: Any): String {
            return (result as SelectOption).name
        }

        public override fun performFiltering(constraint: CharSequence?): FilterResults {
            return FilterResults()
        }

        public override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            notifyDataSetInvalidated()
        }
    }

    /**
     * The listener is called before other options are cleared, so during the callback a previous
     * selection may still be SELECTED. Both branches send a data-set notification so the rows
     * are redrawn.
     */
    private fun toggleOption(option: SelectOption) {
        // Radio buttons always become selected; other modes toggle the option
        option.state = if (type != SelectComponent.SelectMode.SINGLE_RADIOBUTTON && option.state == OptionState.SELECTED) {
            DEFAULT
        } else {
            SELECTED
        }

        // In MULTI the other options keep their state and the listener gets every selected option
        // in list order; for example, with A and C selected, clicking B reports [A, B, C].
        if (type == SelectComponent.SelectMode.MULTI) {
            multiItemListener.onSelectionChanged(getSelectedOptions())
            notifyDataSetChanged()
        } else {
            // indexOf uses SelectOption equality, so if two options are equal, both report the
            // first one's position. In SINGLE mode, clicking an option that is already SELECTED
            // turns it to DEFAULT but still reports it here.
            singleItemListener.onOptionSelected(option, options.indexOf(option))
            // Other options are matched by uuid, not by equality, so only options with a different
            // uuid are reset to DEFAULT.
            options.filter { it.uuid != option.uuid }.forEach { o ->
                if (o.state == SELECTED) {
                    o.state = DEFAULT
                }
            }
            notifyDataSetChanged()
        }
    }

    interface SingleItemListener {
        fun onOptionSelected(option: SelectOption, position: Int)
    }

    interface MultiItemListener {
        fun onSelectionChanged(selectedOptions: List<SelectOption>)
    }

    /**
     * Returns false once any option is DISABLED, so the list then asks isEnabled for each
     * position.
     */
    override fun areAllItemsEnabled(): Boolean {
        return options.none { it.state == DISABLED }
    }

    override fun getItem(position: Int): SelectOption {
        return options[position]
    }

    /**
     * Builds a new list on each call, in the order of options.
     */
    fun getSelectedOptions(): List<SelectOption> {
        return options.filter { it.state == SELECTED }
    }

    override fun getCount(): Int {
        return options.size
    }

    /**
     * Inflates a new row on every call and ignores convertView. It sets only the title and the
     * enabled flag, so drop-down rows get no bold text, no mode control and no click handling.
     */
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view = layoutInflater.inflate(R.layout.select_list_item, parent, false)
        val viewHolder = ViewHolder(view)
        val option = options[position]
        viewHolder.title.text = option.name
        view.isEnabled = option.state != DISABLED
        return view
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        val option = options[position]
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.select_list_item, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            // The cast relies on every recycled row having been inflated here with a ViewHolder
            // tag.
            viewHolder = convertView.tag as ViewHolder
        }
        // Both flags are set on every bind because a recycled row still carries the flags of the
        // option it last showed.
        view.isSelected = option.state == OptionState.SELECTED
        view.isEnabled = option.state != OptionState.DISABLED

        // The listener is replaced on each bind so that a recycled row toggles the option it now
        // shows.
        view.setOnClickListener {
            toggleOption(option)
        }

        bindViewHolder(option, viewHolder)
        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return options[position].state != DISABLED
    }

    private fun bindViewHolder(option: SelectOption, viewHolder: ViewHolder) {

        viewHolder.title.text = option.name

        // The new typeface is derived from the current one, so the NORMAL branch is needed to undo
        // the bold left on a recycled row.
        if (option.state == SELECTED) {
            viewHolder.title.typeface =
                Typeface.create(viewHolder.title.typeface, Typeface.BOLD)
        } else {
            viewHolder.title.typeface =
                Typeface.create(viewHolder.title.typeface, Typeface.NORMAL)
        }

        // A null description hides the view, so a recycled row does not show the previous option's
        // text.
        option.description?.let {
            viewHolder.description.text = it
            viewHolder.description.visibility = View.VISIBLE
        } ?: run {
            viewHolder.description.visibility = View.GONE
        }
        // Only the control for the current mode is changed. In SINGLE, the icon is shown only when
        // iconResId is set. The controls of the other modes are left untouched.
        when (type) {
            SelectComponent.SelectMode.SINGLE -> {
                option.iconResId?.let {
                    viewHolder.icon.setImageResource(it)
                    viewHolder.icon.contentDescription = option.name
                    viewHolder.icon.visibility = View.VISIBLE
                } ?: run {
                    viewHolder.icon.visibility = View.GONE
                }
            }
            SelectComponent.SelectMode.SINGLE_RADIOBUTTON -> {
                viewHolder.radioButton.setChecked(option.state == OptionState.SELECTED)
                viewHolder.radioButton.visibility = View.VISIBLE
                viewHolder.radioButton.setNormalDescription(option.name)
            }
            SelectComponent.SelectMode.MULTI -> {
                viewHolder.checkBox.setChecked(option.state == OptionState.SELECTED)
                viewHolder.checkBox.visibility = View.VISIBLE
                viewHolder.checkBox.setNormalDescription(option.name)
            }
        }
    }

    /**
     * Finds the five child views once for each inflated row, so select_list_item must contain all
     * five ids.
     */
    inner class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.select_item_text)
        val description: TextView = view.findViewById(R.id.select_item_description)
        val icon: ImageView = view.findViewById(R.id.select_item_icon)
        val checkBox: SelectControlComponent = view.findViewById(R.id.select_item_checkbox)
        val radioButton: SelectControlComponent = view.findViewById(R.id.select_item_radiobutton)
    }
}
