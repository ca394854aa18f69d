/*
 * Shows a list of options in a dialog and reports the user's picks to an ItemSelectedListener.
 * newInstance packs the options, the texts and the select type's ordinal into the arguments and
 * sets the listener on the instance. onViewCreated finds the views, reads those arguments back and
 * only then runs initUI, which sets up the toolbar, the OptionsAdapter and the call-to-action
 * button. Clicks come back through onOptionSelected: both single types report one option and
 * close, while MULTIPLE reports the whole current selection on each click and leaves closing to
 * the button or the navigation icon.
 */
package ui.select

import analytics.LayoutRes
import analytics.StyleRes
import analytics.ViewIds
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.ui.components.select.OttoSelectOption
import com.zalsavel.ui.components.select.OttoSelectOptionList
import dialog.AdaptiveDialogFragment

class SelectDialogFragment : AdaptiveDialogFragment(),
    OptionsAdapter.OnOptionClickListener {
    /**
     * These three views are assigned in onViewCreated before initUI, the first code that uses
     * them.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var optionsView: RecyclerView
    private lateinit var ctaBtnView: Button

    /**
     * Created only when options were passed in; MULTIPLE results are read from its
     * selectedOptions.
     */
    private var optionsAdapter: OptionsAdapter? = null
    private var options: List<OttoSelectOption>? = null
    private var title: String? = null
    private var multiCtaTitle: String? = null
    private var navIconContentDescription: String? = null
    private var ctaContentDescription: String? = null
    /**
     * Set only by newInstance and not stored in the arguments; while it is null, picks are not
     * reported.
     */
    private var itemSelectedListener: ItemSelectedListener? = null
    private var selectType = SelectType.SINGLE

    override fun getLayoutResId(): Int = LayoutRes.select_list_dialog

    interface ItemSelectedListener {
        fun onItemsSelected(options: List<OttoSelectOption>, withClickEvent: Boolean = true)
    }

    /**
     * The button is shown only for MULTIPLE with a non-empty multiCtaTitle; MULTIPLE with a null
     * or empty title hides it, and so does either single type. The button only dismisses, because
     * picks were already reported on each click.
     */
    private fun updateCtaButton() {
        if (selectType == SelectType.MULTIPLE) {
            if (!multiCtaTitle.isNullOrEmpty()) {
                ctaBtnView.setVisibility(View.VISIBLE)
                if (multiCtaTitle != null) {
                    ctaBtnView.text = multiCtaTitle
                    ctaBtnView.contentDescription = ctaContentDescription
                }

                ctaBtnView.setOnClickListener {
                    dismiss()
                }
            } else {
                ctaBtnView.setVisibility(View.GONE)
            }
        } else {
            ctaBtnView.setVisibility(View.GONE)
        }
    }

    /**
     * The title and the navigation content description are applied only when the title is
     * non-empty, but the navigation icon closes the dialog in either case.
     */
    private fun setupToolbar() {
        title?.takeIf { it.isNotEmpty() }?.let { title ->
            toolbar.title = title
            toolbar.navigationContentDescription = navIconContentDescription
        }
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    /**
     * With null options the list gets no adapter and optionsAdapter stays null.
     */
    private fun setupOptions(options: List<OttoSelectOption>?) {
        options ?: return

        optionsAdapter = OptionsAdapter(
            requireActivity(),
            options,
            selectType,
            this,
        )
        optionsView.adapter = optionsAdapter
    }

    private fun initUI() {
        setupToolbar()
        setupOptions(options)
        updateCtaButton()
    }

    /**
     * Both single types report a one-element list and close at once. MULTIPLE reports the full
     * selection after every toggle and keeps the dialog open; withClickEvent keeps its default of
     * true in every branch.
     */
    override fun onOptionSelected(option: OttoSelectOption, position: Int) {
        when (selectType) {
            SelectType.SINGLE -> {
                itemSelectedListener?.onItemsSelected(listOf(option))
                dismiss()
            }
            SelectType.SINGLE_RADIO_BUTTON -> {
                itemSelectedListener?.onItemsSelected(listOf(option))
                dismiss()
            }
            SelectType.MULTIPLE -> {
                itemSelectedListener?.onItemsSelected(optionsAdapter?.selectedOptions ?: emptyList())
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window animation style depends on isTablet; if there is no dialog or window, nothing
        // is set.
        if (isTablet) {
            val window = dialog?.window
            val windowParams = window?.attributes

            windowParams?.windowAnimations = StyleRes.dialog_animation_tablet
        } else {
            val window = dialog?.window
            val windowParams = window?.attributes

            windowParams?.windowAnimations = StyleRes.dialog_animation_phone
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(ViewIds.toolbar)
        optionsView = view.findViewById(ViewIds.select_list_dialog_options)
        ctaBtnView = view.findViewById(ViewIds.select_list_dialog_cta_btn)

        // Missing arguments throw, so the fragment must come from newInstance or be given an
        // equivalent bundle.
        arguments?.let { args ->
            options =
                (args.getParcelable<Parcelable>(EXTRAS_OPTIONS) as? OttoSelectOptionList)?.selectOptions
            title = args.getString(EXTRAS_TITLE)
            multiCtaTitle = args.getString(EXTRAS_MULTI_CTA_TITLE)
            // Indexes by the ordinal that newInstance writes, not by SelectType.value; an absent
            // key reads as 0, which is SINGLE.
            selectType = SelectType.values()[args.getInt(EXTRAS_TYPE)]
            navIconContentDescription = args.getString(EXTRAS_NAV_ICON_CONTENT_DESCRIPTION)
            ctaContentDescription = args.getString(EXTRAS_CTA_CONTENT_DESCRIPTION)
        } ?: kotlin.run {
            throw IllegalArgumentException("Arguments must be set")
        }
        initUI()
    }

    companion object {
        private const val EXTRAS_OPTIONS = "EXTRAS_OPTIONS"
        private const val EXTRAS_MULTI_CTA_TITLE = "EXTRAS_MULTI_CTA_TITLE"
        private const val EXTRAS_TITLE = "EXTRAS_TITLE"
        private const val EXTRAS_TYPE = "EXTRAS_TYPE"
        private const val EXTRAS_NAV_ICON_CONTENT_DESCRIPTION =
            "EXTRAS_NAV_ICON_CONTENT_DESCRIPTION"
        private const val EXTRAS_CTA_CONTENT_DESCRIPTION = "EXTRAS_CTA_CONTENT_DESCRIPTION"

        fun newInstance(
            options: List<OttoSelectOption>,
            title: String?,
            multiSelectCtaText: String?,
            type: SelectType,
            navIconContentDescription: String?,
            ctaContentDescription: String?,
            dialogItemSelected: ItemSelectedListener,
        ): SelectDialogFragment {
            // The listener goes on the instance; only the values below go into the bundle.
            val fragment = SelectDialogFragment().apply {
                itemSelectedListener = dialogItemSelected
            }
            val args = Bundle().apply {
                putParcelable(EXTRAS_OPTIONS, OttoSelectOptionList(options))
                // Null texts are left out of the bundle, and reading an absent key later gives
                // null again.
                title?.let { putString(EXTRAS_TITLE, title) }
                multiSelectCtaText?.let { putString(EXTRAS_MULTI_CTA_TITLE, multiSelectCtaText) }
                // Stored as the ordinal, which onViewCreated uses as an index into values().
                putInt(EXTRAS_TYPE, type.ordinal)
                navIconContentDescription?.let {
                    putString(
                        EXTRAS_NAV_ICON_CONTENT_DESCRIPTION,
                        navIconContentDescription
                    )
                }
                ctaContentDescription?.let {
                    putString(
                        EXTRAS_CTA_CONTENT_DESCRIPTION,
                        ctaContentDescription
                    )
                }
            }
            fragment.arguments = args
            return fragment
        }
    }
}
