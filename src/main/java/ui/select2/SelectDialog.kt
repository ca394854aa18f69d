/*
 * Shows options in a dialog and passes the user's picks on to listeners. onCreate reads the
 * options, title, mode and descriptions from the arguments bundle. onCreateView then builds an
 * adapter that calls back into this dialog, and the dialog relays each call to singleListener or
 * multiListener. In the single modes a pick closes the dialog; in MULTI each change is relayed,
 * and the dialog closes through the CTA button or the navigation icon.
 */
package ui.select2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.zalsavel.ui.components.selectcomponent.SelectComponent
import com.zalsavel.ui.components.selectcomponent.SelectOption
import com.zalsavel.ui.components.selectcomponent.SelectOptionList
import dialog.AdaptiveDialogFragment
import ui.R

class SelectDialog : AdaptiveDialogFragment(), SelectComponentAdapter.SingleItemListener, SelectComponentAdapter.MultiItemListener {
    /**
     * These fields are set only by onCreate, from the arguments bundle.
     */
    private var optionList: SelectOptionList? = null
    private var titleRes: Int? = null
    private var multiCtaTitleRes: Int? = null
    private var navIconDescription: String? = null
    private var ctaDescription: String? = null

    private var singleListener: OptionSelectedListener? = null
    private var multiListener: MultiSelectListener? = null

    private var selectType = SelectComponent.SelectMode.SINGLE

    override val mergeLayoutRes: Int
        get() = R.layout.select_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments throw, so the dialog cannot be created without a bundle.
        arguments?.let {
            optionList = it.getParcelable(EXTRAS_OPTIONS)
            // getInt returns 0 when a key is absent, so titleRes and multiCtaTitleRes are never
            // null after this point. setupToolbar and setupCtaButton treat 0 as "no title".
            titleRes = it.getInt(EXTRAS_TITLE)
            multiCtaTitleRes = it.getInt(EXTRAS_MULTI_CTA_TITLE)
            // EXTRAS_TYPE holds the ordinal of a SelectMode. A missing key gives 0, the first
            // constant, and an ordinal out of range throws.
            selectType = SelectComponent.SelectMode.values()[it.getInt(EXTRAS_TYPE)]
            navIconDescription = it.getString(EXTRAS_NAV_ICON_CONTENT_DESCRIPTION)
            ctaDescription = it.getString(EXTRAS_CTA_CONTENT_DESCRIPTION)
        } ?: throw IllegalArgumentException("Arguments must be set")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val containerView = LinearLayout(activity)

        // select_dialog is inflated into containerView with attachToRoot true, so inflate returns
        // containerView itself and contentView is that same view.
        val contentView: View = inflater.inflate(mergeLayoutRes, containerView, true)

        val listView = contentView.findViewById<ListView>(R.id.select_list_view)
        val multiCtaButton = contentView.findViewById<Button>(R.id.select_list_cta)

        // Throws if EXTRAS_OPTIONS was absent or could not be read.
        val options = optionList ?: throw IllegalArgumentException("SelectOptions must be set to populate dialog")
        // The dialog is passed as both the single listener and the multi listener.
        listView.adapter = SelectComponentAdapter(requireContext(), options.selectOptions, this, selectType, this)

        setupToolbar(contentView)
        setupCtaButton(multiCtaButton)

        return containerView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window animation depends on the form factor. The null-safe calls leave it unchanged
        // if the dialog or its window is absent.
        if (isTablet()) {
            val params = dialog?.window?.attributes
            params?.windowAnimations = R.style.TabletDialogAnimation
        } else {
            val params = dialog?.window?.attributes
            params?.windowAnimations = R.style.PhoneDialogAnimation
        }
    }

    private fun setupCtaButton(ctaButton: Button) {
        // The button is shown only in MULTI with a non-zero title; in MULTI with no title key the
        // value is 0, so the button is hidden.
        if (selectType == SelectComponent.SelectMode.MULTI && multiCtaTitleRes != 0) {
            ctaButton.visibility = View.VISIBLE
            multiCtaTitleRes?.let {
                ctaButton.text = getString(it)
                ctaButton.contentDescription = ctaDescription
            }
            ctaButton.setOnClickListener {
                dismiss()
            }
        } else {
            ctaButton.visibility = View.GONE
        }
    }

    // Applies the title font to the toolbar's title view
    private fun applyTitleTypeface(toolbar: Toolbar) {
        // Finds the first child TextView whose text equals the toolbar title, so it must run after
        // setTitle. If no child matches, nothing changes.
        for (i in 0 until toolbar.childCount) {
            val v = toolbar.getChildAt(i)
            if (v is TextView) {
                if (v.text == toolbar.title) {
                    v.typeface = ResourcesCompat.getFont(toolbar.context, R.font.toolbar_title_font)
                    break
                }
            }
        }
    }

    private fun setupToolbar(contentView: View) {
        val toolbar = contentView.findViewById<Toolbar>(R.id.toolbar)
        // The navigation description and the title font are set only when a non-zero title
        // resource is given.
        titleRes?.let {
            if (it != 0) {
                toolbar.setTitle(it)
                toolbar.setNavigationContentDescription(navIconDescription)
                applyTitleTypeface(toolbar)
            }
        }
        toolbar.setNavigationOnClickListener {
            this.dismiss()
        }
    }


    /**
     * The call is relayed first, then the dialog closes. The adapter calls this before it clears
     * the other selections.
     */
    override fun onOptionSelected(option: SelectOption, position: Int) {
        singleListener?.onSingleOptionSelected(option, position)
        this.dismiss()
    }

    /**
     * The dialog stays open, so the user can keep changing the selection.
     */
    override fun onSelectionChanged(selectedOptions: List<SelectOption>) {
        multiListener?.onMultiSelected(selectedOptions)
    }

    /**
     * These interfaces extend the adapter's listeners, so an implementer must also supply
     * onOptionSelected or onSelectionChanged, even though this dialog calls only
     * onSingleOptionSelected and onMultiSelected.
     */
    interface OptionSelectedListener : SelectComponentAdapter.SingleItemListener {
        fun onSingleOptionSelected(option: SelectOption, position: Int)
    }

    interface MultiSelectListener : SelectComponentAdapter.MultiItemListener {
        fun onMultiSelected(selectedOptions: List<SelectOption>)
    }

    companion object {
        /**
         * These are the argument bundle keys that onCreate reads.
         */
        const val EXTRAS_OPTIONS = "EXTRAS_OPTIONS"
        const val EXTRAS_TITLE = "EXTRAS_TITLE"
        const val EXTRAS_MULTI_CTA_TITLE = "EXTRAS_MULTI_CTA_TITLE"
        const val EXTRAS_TYPE = "EXTRAS_TYPE"
        const val EXTRAS_NAV_ICON_CONTENT_DESCRIPTION = "EXTRAS_NAV_ICON_CONTENT_DESCRIPTION"
        const val EXTRAS_CTA_CONTENT_DESCRIPTION = "EXTRAS_CTA_CONTENT_DESCRIPTION"
    }
}
