/*
 * Base fragment that inflates its layout, looks up the container view, then calls setUpViews so a
 * subclass can add option rows. Each addOptionItem call appends an interactive list item labelled
 * from the provider's string id, followed by a divider, so rows appear in the order of the calls.
 * The container is only assigned in onViewCreated, so addOptionItem must not run before that
 * point; setUpViews is called right after the assignment for this reason.
 */
package payment.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import ui.ottolist.ViewMode
import analytics.Dimens
import analytics.Layouts
import analytics.StringIds
import analytics.Styles
import analytics.ViewIds

abstract class OptionListFragment : Fragment() {

    private lateinit var container: ViewGroup

    abstract fun setUpViews()

    fun addOptionItem(value: NameResProvider, onClicked: () -> Unit) {
        // Returns without adding anything when the fragment has no context, for example when it is
        // not attached.
        val context = this@OptionListFragment.context ?: return
        val listItem = OttoListItemComponent(context).apply {
            setTrailingIcon(StringIds.trailingIcon)
            setTrailingPrimaryTextAppearance(Styles.trailingPrimaryText)
            setItemType(ViewMode.INTERACTIVE)
            setPrimaryText(context.getString(value.getNameResId()))
            contentDescription = context.getString(value.getNameResId())
            setOnClickListener { onClicked.invoke() }
        }

        container.addView(listItem)

        // A full-width divider whose height comes from a dimension resource; it follows every
        // item, including the last one.
        container.addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(Dimens.dividerHeight)
            )
            setBackgroundResource(StringIds.divider)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.optionListFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(ViewIds.container)
        setUpViews()
    }
}
