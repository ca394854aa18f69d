/*
 * Wraps an OttoTextField in a read-only select field. Tapping it opens a SelectDialogFragment
 * listing the current options, and the fragment reports the chosen ones back through
 * onItemsSelected, which writes their names into the field. Init reads the styled attributes,
 * inflates the multi or single layout according to isMultiSelect, then applies the attributes, so
 * textField exists only after inflation. setOptions stores the list and shows any options already
 * marked SELECTED. Saved state keeps the field text and the option list in a Bundle, while child
 * views save no state of their own.
 */
package com.zalsavel.ui.components.select

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.util.SparseArray
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputEditText
import com.zalsavel.ui.components.textfield.OttoTextField
import extensions.findActivity
import otto.R
import ui.select.DialogAttributes
import ui.select.OptionState
import ui.select.SelectDialogFragment
import ui.select.SelectType

class OttoSelect @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
  defStyle: Int = R.style.Widget_Otto_Select_None
) : ConstraintLayout(context, attrs, defStyle),
  SelectDialogFragment.ItemSelectedListener {

  /**
   * Looked up on every access; reading it before inflateLayout has run in init fails because no
   * view with this id exists yet.
   */
  val textField: OttoTextField
    get() = findViewById(R.id.select_text_field)


  /**
   * Decides how onItemsSelected formats the field and whether setIcon acts; setSelectType is the
   * only place it and multiple change.
   */
  private var selectType: SelectType = SelectType.SINGLE

  private var selectOptionList: OttoSelectOptionList? = null

  private var options: List<OttoSelectOption> = emptyList()
  private var dialogFragment: SelectDialogFragment? = null

  /**
   * Checked by applySelectedOptions to reject more than one preselected option; true only after
   * setSelectType(MULTIPLE).
   */
  private var multiple: Boolean = false

  private lateinit var componentAttributes: DialogAttributes
  private var navigationIconDescription :String? = null
  private var ctaDescription : String? = null
  private var multiCtaText : String? = null
  private var label : String? = null
  private var styledAttributes: TypedArray
  private var onFieldClickAction: () -> Unit = { onFieldClicked() }

  init {
    styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.OttoSelect)

    readAttributes(attrs)
    inflateLayout(context)
    applyAttributes()
  }

  private fun inflateLayout(context: Context) {
    when {
      componentAttributes.isMultiSelect -> {
        inflate(context, R.layout.otto_multi_select_tfc, this)
      }
      !componentAttributes.isMultiSelect -> {
        inflate(context, R.layout.otto_single_select_tfc, this)
      }
    }
  }


  private fun readAttributes(attrs: AttributeSet?) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoSelect)
    componentAttributes = DialogAttributes(typedArray)
  }

  /**
   * Throws if this is not a multiple select and more than one option is SELECTED, for example two
   * of three options preselected on a single select. Otherwise the selected options go to
   * onItemsSelected with withClickEvent false.
   */
  private fun applySelectedOptions(selectOptions: OttoSelectOptionList) {

    if (!multiple && selectOptions.selectOptions.count { it.state == OptionState.SELECTED } > 1) {
      throw IllegalArgumentException("Single select can not have multiple selected options")
    }

    val preselectedOptions = selectOptions.selectOptions.filter { it.state == OptionState.SELECTED }
    onItemsSelected(preselectedOptions, false)
  }

  /**
   * Open dialog
   */
  private fun showOptionsDialog() {
    // Does nothing without an activity; any previous dialog is dismissed before a new fragment is
    // built, and none is shown when no option list has been set.
    context.findActivity()?.let { activity ->
        activity.supportFragmentManager?.let { fragmentManager ->
          dialogFragment?.dismiss()

          // The fragment receives the text values as they are now, so later setter calls only
          // affect the next opening.
          selectOptionList?.let { optionsList ->
            dialogFragment = SelectDialogFragment.newInstance(
              options = optionsList.selectOptions,
              title = label,
              multiCtaText = multiCtaText,
              dialogType = selectType,
              navigationIconContentDescription = navigationIconDescription,
              ctaContentDescription = ctaDescription,
              listener = this
            )

            // Shows only a fragment not yet added, and runs queued transactions, such as the
            // dismissal above, before adding it.
            dialogFragment?.takeIf {
              !it.isAdded
            }?.let { dialog ->
              fragmentManager.executePendingTransactions()

              dialog.show(fragmentManager, "OttoSelectOptionsDialogFragment")
            }
          }
        }
    }
  }


  /**
   * Function to map of the attributes that are read from xml or style
   */
  private fun applyAttributes() {

    textField.apply {
      setHintText(componentAttributes.subtitle)
      setTfcDisabledState(componentAttributes.isDismissable)
      requestFocusIf(componentAttributes.hasCheckbox)
      setHelperText(componentAttributes.summary)
      setPlaceholder(componentAttributes.title)
      setSelectType(componentAttributes.itemType)
      updateIcon(
        R.drawable.select_field_icon,
        ContextCompat.getColor(context, R.color.select_icon)
      )

      // The edit text takes no focus, cursor or keyboard input, so the click listener set next is
      // the only way to change the value.
      editTextField.apply {
        isFocusable = false
        isFocusableInTouchMode = false
        isCursorVisible = false
        inputType = InputType.TYPE_NULL
      }

      editTextField.setFieldClickListener()
    }
    // label becomes the dialog title; these values are read each time the dialog opens.
    label = componentAttributes.subtitle
    multiCtaText = componentAttributes.multiCtaTitle
    navigationIconDescription = componentAttributes.secondaryText
    ctaDescription = componentAttributes.ctaContentDescription
    contentDescription = componentAttributes.navIconContentDescription

    refreshField()
  }

  private fun setIcon(iconRes: Int?) {
    // Acts only for SINGLE; SINGLE_RADIO_BUTTON also calls this but gets no icon.
    if (iconRes!=null && selectType == SelectType.SINGLE) {
      textField.setIcon(iconRes, ResourcesCompat.getColor(resources, R.color.select_icon, context.theme))
    }
  }

  fun setViewContentDescription(description: String?) {
    this.contentDescription = description
  }

  fun setNavigationIconDescription(description: String?) {
    this.navigationIconDescription = description
  }

  fun setMultiCtaText(multiCtaText : String?) {
    this.multiCtaText = multiCtaText
  }

  fun setCtaDescription(description: String?) {
    this.ctaDescription = description
  }

  /**
   * Replaces the list; the field text changes only if some option is SELECTED, otherwise it keeps
   * its previous text.
   */
  fun setOptions(options: OttoSelectOptionList) {
    this.selectOptionList = options
    applyPreselection()
  }

  fun setSelectType(selectType: SelectType) {
    this.selectType = selectType
    multiple = selectType == SelectType.MULTIPLE
  }

  /**
   * Handle the selected value depending on whether the select component has single/multiple type
   */
  override fun onItemsSelected(
    options: List<OttoSelectOption>,
    withClickEvent: Boolean
  ) {

    // Single and radio types show only the first option and leave the text unchanged for an empty
    // list. Multiple joins the names with a comma and a space, so Red and Blue give "Red, Blue",
    // and an empty list clears the field.
    when (selectType) {
      SelectType.SINGLE -> if (options.isNotEmpty()) {
        setFieldText(options[0].name)
        setIcon(options[0].iconResId)
      }
      SelectType.MULTIPLE -> setFieldText(options.joinToString { it.name })
      SelectType.SINGLE_RADIO_BUTTON ->  if (options.isNotEmpty()) {
        setFieldText(options[0].name)
        setIcon(options[0].iconResId)
      }
    }
  }


  fun setFieldText(text : String) {
    textField.text2 = text
  }

  fun refreshField() {
    textField.disableField()
  }

  private fun TextInputEditText.setFieldClickListener() {
    setOnClickListener { onFieldClicked() }
  }
  
  private fun onFieldClicked() {
    showOptionsDialog()
  }
  
  private fun applyPreselection() {
    selectOptionList?.let {
      if (it.selectOptions.any { option -> option.state == OptionState.SELECTED }) {
        applySelectedOptions(it)
      }
    }
  }
  
  /**
   * Freezing and thawing only this view keeps the inflated children from storing state under their
   * ids; onSaveInstanceState and onRestoreInstanceState handle the text and options instead.
   */
  override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
    dispatchThawSelfOnly(container)
  }

  override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
    dispatchFreezeSelfOnly(container)
  }

  /**
   * Function for saving view state
   */
  override fun onSaveInstanceState(): Parcelable {
    val bundle = Bundle()
    // The parent's state sits under superState, optionValue holds the shown text and optionsValue
    // the list, which can be null.
    bundle.putParcelable("superState", super.onSaveInstanceState())
    bundle.putString("optionValue", textField.text2)
    bundle.putParcelable("optionsValue", optionList)

    return bundle
  }

  /**
   * Function for restoring view state
   */
  override fun onRestoreInstanceState(state: Parcelable?) {

    if (state is Bundle) {


      textField.apply {
        // The text is restored first; reapplying the saved list then overwrites it with the
        // preselected names when any option is SELECTED.
        text2 = state.getString("optionValue")

       (state.getParcelable<Parcelable>("optionsValue") as? OttoSelectOptionList)?.let {
          setOptions(it)
        }
      }


      super.onRestoreInstanceState(state.getParcelable("superState"))
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  val optionList: OttoSelectOptionList?
    get() {
      return selectOptionList
    }

  companion object

}
