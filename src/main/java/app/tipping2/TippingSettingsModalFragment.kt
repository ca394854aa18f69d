/*
 * Shows a bottom sheet for editing three tip option values with an on-screen keypad in place of
 * the soft keyboard. Keypad events go to whichever option field has focus and are dispatched to an
 * activity-scoped TippingOptionsViewModel as EditOption with that field's index. The view model's
 * EditState is observed to write values, error messages and content descriptions back into the
 * fields, and to enable confirm only when every option is valid. When shown, the sheet is made
 * non-cancelable, full-screen tall, collapsed to its header's height and not draggable; focusing a
 * field expands it. Close dispatches DiscardEdits and confirm dispatches ResetOptions, and both
 * then dismiss.
 */
package app.tipping2

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.tipping4.TippingOptionsViewModel
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.StyleResources
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.zalsavel.ui.components.textfield.OttoTextField
import com.torlatro.sdk.feature.tipping.ui.keypad.KeypadView
import keypad.KeypadEvent

class TippingSettingsModalFragment : BottomSheetDialogFragment() {
    private lateinit var contentView: View
    /**
     * Assigned only inside onSheetShown, once the dialog is shown; the focus handler reads it.
     */
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var keypad: KeypadView

    private lateinit var optionField1: OttoTextField
    private lateinit var optionField2: OttoTextField
    private lateinit var optionField3: OttoTextField

    /**
     * Shared with other fragments of the same activity, so edits live in the activity's view model
     * rather than in this sheet.
     */
    private val viewModel: TippingOptionsViewModel by activityViewModels()

    /**
     * Built lazily on first use, after the three fields are assigned; its order defines the index
     * sent in EditOption and paired with modifiedOptions and editErrors.
     */
    private val optionFields: List<OttoTextField> by lazy {
        listOf(optionField1, optionField2, optionField3)
    }

    // The edit text sits three levels below its OttoTextField.
    private fun findOptionField(view: View?): OttoTextField? {
        // Returns null for a null view, for any view that is not a TextInputEditText, or when the
        // third ancestor is not an OttoTextField.
        return view
            ?.takeIf { it is TextInputEditText }
            ?.parent?.parent?.parent as? OttoTextField
    }

    private fun onCloseClicked(v: View) {
        viewModel.dispatch(TippingOptionsViewModel.Intent.DiscardEdits)
        // dismissAllowingStateLoss lets the sheet close even after the fragment's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    private fun onConfirmClicked(v: View) {
        viewModel.dispatch(TippingOptionsViewModel.Intent.ResetOptions)
        dismissAllowingStateLoss()
    }

    private fun onOptionFocusChanged(optionField: OttoTextField, v: View, hasFocus: Boolean) {
        val selectedFontColor = ContextCompat.getColor(requireContext(), ColorResources.tipping_option_cursor_focused)
        val normalFontColor = ContextCompat.getColor(requireContext(), ColorResources.tipping_option_cursor_default)
        // Gaining focus also expands the sheet; losing focus only restores the default cursor
        // color and leaves the sheet's state unchanged.
        setCursorColor(optionField.editText, if (hasFocus) selectedFontColor else normalFontColor)
        if (hasFocus) behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setCursorColor(editText: TextView, color: Int) {
        // textCursorDrawable can only be set from API 29, so older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(color, color)
        ).apply {
            // The cursor is a solid bar 2 units wide, converted to pixels, and as tall as the text
            // size, e.g. a 48 px text size gives a 48 px tall bar.
            setSize(2.dpToPx(editText.context).toInt(), editText.textSize.toInt())
        }
        editText.textCursorDrawable = gradientDrawable
    }

    private fun Number.dpToPx(context: Context?): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            this.toFloat(),
            (context?.resources ?: Resources.getSystem()).displayMetrics
        )
    }

    private fun onSheetShown(parentView: View, di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val bottomSheet =
            dialog.findViewById<View>(IdResources.design_bottom_sheet) as FrameLayout
        // Making the dialog non-cancelable means back presses and outside taps do not dismiss it,
        // leaving only close and confirm.
        dialog.setCancelable(false)

        behavior = BottomSheetBehavior.from(bottomSheet)

        bottomSheet.apply {
            layoutParams = layoutParams.apply {
                // Sets the sheet's height to the full screen height in pixels.
                height = Resources.getSystem().displayMetrics.heightPixels
            }

            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself so the setup below runs only on the first layout
                    // pass, once the header has been measured.
                    v.removeOnLayoutChangeListener(this)
                    val dragHandle = parentView.findViewById<View>(IdResources.tipping_modal_header)

                    // Peek height equals the header's height, so the collapsed sheet shows only
                    // the header until a field gains focus.
                    behavior.peekHeight = dragHandle.measuredHeight
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    // With dragging off, the sheet's state changes only in code: collapsed here,
                    // expanded in onOptionFocusChanged.
                    behavior.setDraggable(false)
                }
            })

        }
    }

    private fun onKeypadInput(v: View, event: KeypadEvent) {
        // Searches for focus from the sheet's root view; if no option field has focus, the key
        // press is dropped.
        val field = findOptionField(v.findFocus() as? TextInputEditText) ?: return
        // Maps the field to its position in optionFields, e.g. the second field gives 1.
        val index = optionFields.map(OttoTextField::getId).indexOf(field.id)
        viewModel.dispatch(
            TippingOptionsViewModel.Intent.EditOption(
                event.key,
                index,
                event.value
            )
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), StyleResources.tipping_bottom_sheet_dialog_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(LayoutIds.fragment_tipping_settings_modal, container, false)
    }

    @SuppressLint("SoonBlockedPrivateApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Measures the whole tree with unconstrained specs so its views have measured sizes before
        // the sheet is first laid out.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        contentView = view.findViewById(IdResources.tipping_modal_content)

        // Sheet setup waits until the dialog is shown, because the design_bottom_sheet view and
        // its behavior only exist then.
        dialog?.setOnShowListener { onSheetShown(view, it) }
        view.findViewById<ImageView>(IdResources.tipping_modal_close).setOnClickListener(::onCloseClicked)
        view.findViewById<Button>(IdResources.tipping_modal_confirm).apply {
            setOnClickListener(::onConfirmClicked)
        }.also {
            // Relies on observer callbacks running once the view lifecycle is started, after
            // onViewCreated has assigned the fields below; states other than EditState are
            // ignored.
            viewModel.state.observe(viewLifecycleOwner) { state ->
                if (state !is TippingOptionsViewModel.State.EditState) return@observe
                optionFields
                    .zip(state.modifiedOptions)
                    .forEachIndexed { i, (field, option) ->
                        val position = i.inc()
                        // A null option shows as an empty field.
                        field.setTextValue(option?.toString() ?: "")
                        field.setContentDescription(
                            getString(
                                StringIds.tipping_option_description,
                                option,
                                position
                            )
                        )
                        // Places the caret after the last digit in the focused field, e.g. "15"
                        // puts it at offset 2, so keypad input follows the existing text.
                        if (field.hasFocus()) field.editText
                            .setSelection(option?.toString()?.length ?: 0)

                        // A null entry leaves the field as set above, with no error reset or error
                        // message.
                        when (state.editErrors[i]) {
                            TippingOptionsViewModel.OptionError.NONE -> {
                                field.resetToDefault()
                                field.setContentDescription(
                                    getString(
                                        StringIds.tipping_option_valid_description,
                                        position,
                                        option
                                    )
                                )
                            }

                            TippingOptionsViewModel.OptionError.EMPTY -> {
                                val errorMsg = getString(StringIds.tipping_option_error_empty)
                                field.showError(errorMsg)
                                field.setContentDescription(errorMsg)
                            }

                            TippingOptionsViewModel.OptionError.GRATUITY_TOO_LOW -> {
                                // The minimum shown is the literal 1, while the maximum below
                                // comes from state.maxPercentage.
                                val errorMsg = getString(StringIds.tipping_option_error_too_low, 1)
                                field.showError(errorMsg)
                                field.setContentDescription(errorMsg)
                            }

                            TippingOptionsViewModel.OptionError.GRATUITY_TOO_HIGH -> {
                                val errorMsg = getString(
                                    StringIds.tipping_option_error_too_high,
                                    state.maxPercentage
                                )
                                field.showError(errorMsg)
                                field.setContentDescription(errorMsg)
                            }

                            null -> Unit
                        }
                    }

                // Confirm is enabled only when every entry is NONE; an empty error list also
                // enables it.
                it.isEnabled = state.editErrors.all { errorCode ->
                    errorCode == TippingOptionsViewModel.OptionError.NONE
                }
            }
        }

        optionField1 = view.findViewById(IdResources.tipping_modal_option_1)
        optionField2 = view.findViewById(IdResources.tipping_modal_option_2)
        optionField3 = view.findViewById(IdResources.tipping_modal_option_3)

        optionFields.onEach {
            // Keeps the system keyboard hidden when a field gains focus, so input comes only from
            // the keypad.
            it.editText.showSoftInputOnFocus = false
            it.editText
                .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onOptionFocusChanged(it, v, hasFocus)
            }
        }

        keypad = view.findViewById<KeypadView>(IdResources.tipping_modal_keypad).apply {
            setAction(KeypadView.KeypadAction.BACK)
            setDecimalMode(KeypadView.SeparatorMode.DOUBLE_ZERO)
        }

        // The root view is passed so the focused field can be found anywhere in the sheet.
        keypad.setListener { onKeypadInput(view, it) }
    }

    companion object {
        private const val TAG = "V3TippingSettingsModalFragment"
            /**
             * Exposes the private TAG through a getter.
             */
            val tagValue get() = TAG
    }
}
