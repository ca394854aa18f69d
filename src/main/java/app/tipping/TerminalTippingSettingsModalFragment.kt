/*
 * Shows a full-height bottom sheet for editing three tip percentage options with an on-screen
 * keypad instead of the system keyboard. Keypad events go to whichever option field has focus and
 * are sent as intents to a view model shared with the activity. That view model's
 * EditPredefinedOptions state comes back through an observer, which rewrites each field's text,
 * error and accessibility description and enables Save only when every listed error is NONE. Close
 * dispatches Revert and Save dispatches Apply, and each then dismisses the sheet. The sheet's
 * behavior is assigned in onDialogShow, which runs when the dialog is shown, and focus changes
 * expand the sheet through it.
 */
package app.tipping

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.zalsavel.ui.components.textfield.OttoTextField
import com.torlatro.sdk.feature.cardreader.ui.util.spToPx
import com.torlatro.sdk.feature.tipping.ui.keypad.KeypadView
import app.tipping3.TerminalTippingPredefinedOptionsViewModel as TippingOptionsViewModel
import cardreader.ui.impl.ColorIds
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.StyleIds
import keypad.KeypadEvent

class TerminalTippingSettingsModalFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the hosting activity, so the same view model instance is shared with the activity
     * and with other fragments that ask for it.
     */
    private val viewModel: TippingOptionsViewModel by activityViewModels()
    private lateinit var tipOption1: OttoTextField
    private lateinit var tipOption2: OttoTextField
    private lateinit var tipOption3: OttoTextField
    /**
     * Built on first access, which comes in onViewCreated after all three fields are assigned; the
     * list order fixes the option index used in intents and state.
     */
    private val optionFields by lazy {
        listOf(tipOption1, tipOption2, tipOption3)
    }

    private var titleView: View? = null
    private lateinit var keypad: KeypadView
    private lateinit var behavior: BottomSheetBehavior<View>

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), StyleIds.tippingBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            LayoutIds.terminalTippingSettingsModal, container, false
        )

    @SuppressLint("SoonBlockedPrivateApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Measures the inflated tree with unspecified size constraints so every view has a
        // measured size before the sheet is shown.
        view.measure(0, 0)
        titleView = view.findViewById(IdResources.tippingSettingsTitle)
        // Sheet sizing and peek setup wait for this listener because the bottom sheet container
        // only exists once the dialog is showing.
        dialog?.setOnShowListener { onDialogShow(view, it) }
        view.findViewById<ImageView>(IdResources.tippingSettingsClose).setOnClickListener { onCloseClick(it) }
        val saveButton = view.findViewById<Button>(IdResources.tippingSettingsSave).apply {
            setOnClickListener { onSaveClick(it) }
        }
        tipOption1 = view.findViewById(IdResources.tippingSettingsOption1)
        tipOption2 = view.findViewById(IdResources.tippingSettingsOption2)
        tipOption3 = view.findViewById(IdResources.tippingSettingsOption3)
        // Turning off the soft input on focus leaves the keypad as the only input source, while
        // focus still marks which option receives keypad events.
        optionFields.forEach {  text ->
            text.editText.showSoftInputOnFocus = false
            text.editText.setOnFocusChangeListener { view, hasFocus ->
                onFieldFocusChange(text, view, hasFocus)
            }
        }
        keypad = view.findViewById<KeypadView>(IdResources.tippingSettingsKeypad).apply {
            setAction(KeypadView.KeypadAction.BACK)
            setDecimalMode(KeypadView.SeparatorMode.DOUBLE_ZERO)
        }
        viewModel.state_.observe(viewLifecycleOwner) {
            if (it is TippingOptionsViewModel.State.EditPredefinedOptions) {
                // Pairs each option with its field in order, stopping at the shorter list; for
                // options [10, null, 20] the second field shows an empty string.
                it.modifiedOptions.zip(optionFields).forEachIndexed { idx, pair ->
                    val (value, field) = pair
                    val index = idx + 1
                    field.setTextValue(value?.toString() ?: "")
                    field.contentDescription = getString(StringIds.tippingOptionDescription, value, index)
                    // Moves the cursor after the last digit of the focused field, or to 0 when the
                    // value is null.
                    if (field.hasFocus()) {
                        field.editText.setSelection(value?.toString()?.length ?: 0)
                    }
                    // editErrors is read with the same index as the options, and any error branch
                    // replaces the description set just above.
                    when (it.editErrors[idx]) {
                        TippingOptionsViewModel.OptionError.GRATUITY_TOO_HIGH  -> {
                            getString(StringIds.tippingOptionTooHighError, it.maxPercentage).apply {
                                field.showError(this)
                                field.contentDescription = this
                            }
                        }
                        TippingOptionsViewModel.OptionError.GRATUITY_TOO_LOW -> {
                            getString(StringIds.tippingOptionTooLowError, it.maxPercentage).apply {
                                field.showError(this)
                                field.contentDescription = this
                            }
                        }
                        TippingOptionsViewModel.OptionError.EMPTY -> {
                            getString(StringIds.tippingOptionEmptyError).apply {
                                field.showError(this)
                                field.contentDescription = this
                            }
                        }
                        TippingOptionsViewModel.OptionError.NONE -> {
                            field.resetToDefault()
                            field.contentDescription = getString(StringIds.tippingOptionValidDescription, index, value)
                        }
                        // A missing error entry leaves the field's error display as it was.
                        null -> null
                    }
                }
                // Save is enabled only when every entry is NONE, which also holds for an empty
                // error list.
                saveButton.isEnabled = it.editErrors.all { it == TippingOptionsViewModel.OptionError.NONE }
            }
        }
        keypad.setListener {
            dispatchKeypadInput(view, it)
        }
    }

    private fun findTipField(view: View): OttoTextField? {
        return if (view is TextInputEditText) {
            // Climbs exactly three parents from the edit text, and yields null when that ancestor
            // is not an OttoTextField.
            view.parent?.parent?.parent as? OttoTextField
        } else {
            null
        }
    }

    private fun dispatchKeypadInput(view: View, event: KeypadEvent) {
        // Input is dropped when no edit text inside the sheet has focus.
        val textInput = view.findFocus() as? TextInputEditText ?: return
        val textField = findTipField(textInput) ?: return
        // Finds the position by matching view ids, giving -1 when no listed field has that id.
        val index = optionFields.map { it.id }.indexOf(textField.id)
        viewModel.dispatch(TippingOptionsViewModel.Intent2.EditOption(event.key, index, event.value))
    }

    private fun onDialogShow(rootView: View, dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View>(IdResources.designBottomSheet) as FrameLayout
        // Back presses and outside touches no longer dismiss the sheet, so it closes only through
        // the close and save buttons.
        dialog.setCancelable(false)
        behavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheet.layoutParams.apply {
            // Sets the sheet height to the full screen height taken from the system display
            // metrics.
            height = Resources.getSystem().displayMetrics.heightPixels
            bottomSheet.layoutParams = this
        }
        bottomSheet.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                // Removing the listener first makes the peek setup run only on the first layout
                // pass.
                v.removeOnLayoutChangeListener(this)
                val peekHeightView: View = rootView.findViewById(IdResources.tippingSettingsPeekArea)
                // The peek height equals the peek area's height; the sheet then starts collapsed
                // and cannot be dragged, so it expands only when a field gains focus.
                behavior.peekHeight = peekHeightView.measuredHeight
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                behavior.isDraggable = false
            }
        })
    }

    private fun onCloseClick(view: View) {
        // Revert is dispatched before dismissal so the view model drops unsaved edits.
        viewModel.dispatch(TippingOptionsViewModel.Intent2.Revert)
        dismissAllowingStateLoss()
    }

    private fun onSaveClick(view: View) {
        // Apply is dispatched before dismissal; the sheet closes even if the view model rejects
        // the options.
        viewModel.dispatch(TippingOptionsViewModel.Intent2.Apply)
        dismissAllowingStateLoss()
    }

    private fun onFieldFocusChange(textField: OttoTextField, view: View, hasFocus: Boolean) {
        setCursorColor(
            textField.editText,
            ContextCompat.getColor(requireContext(), if (hasFocus) ColorIds.tippingCursorFocused else ColorIds.tippingCursorUnfocused)
        )
        if (hasFocus) {
            // Expands the sheet when any option gains focus, so the keypad and fields stay fully
            // visible while editing.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Changes the colour of the cursor in the given text view.
     * Only applied on API 29 and higher.
     */
    private fun setCursorColor(textView: TextView, @ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(color, color)
            )
            // The cursor is 2sp wide and as tall as the text size in pixels.
            gradientDrawable.setSize(2.spToPx(textView.context).toInt(), textView.textSize.toInt())
            textView.setTextCursorDrawable(gradientDrawable)
        }
    }

    companion object {
        private const val TAG = "TerminalTippingSettingsModalFragment"

        /**
         * Gives callers the fixed tag string to use when showing or finding this fragment.
         */
        val tag get() = TAG
    }
}
