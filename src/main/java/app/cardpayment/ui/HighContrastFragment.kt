/*
 * Lets the user pick a high contrast scheme during payment. onViewCreated binds the root layout
 * and wires the cancel button. Each onAuthorizing call records the state's accessibility mode and
 * adds one themed option for each scheme that is in both HighContrastOptions and the reader's
 * configurations. Tapping an option sends that mode, paired with the chosen scheme, to the reader
 * state machine, while cancel sends a cancel event. onViewCreated must run before onAuthorizing,
 * because the options go into frames looked up in rootLayout.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.HighContrastScheme
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StyleIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import payment.reader.ReaderStateMachine

/**
 * Offers the high contrast schemes supported by the reader and sends the selected one as the accessibility configuration.
 */
class HighContrastFragment : PaymentViewBinder() {

  private lateinit var rootLayout: ConstraintLayout

  /**
   * Mode from the latest AccessibilityModesState; while it is null, tapping an option dispatches
   * nothing.
   */
  private var selection: AccessibilityMode? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(LayoutIds.fragment_high_contrast, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    rootLayout = view.findViewById(IdResources.high_contrast_root)

    rootLayout.findViewById<Button>(IdResources.high_contrast_cancel).setOnClickListener {
      dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelAccessibilityModeEvent)
    }
  }

  override fun onAuthorizing(state: ReaderStateMachine.ReaderState.AccessibilityModesState) {
    selection = state.accessibilityMode

    // The index counts only the kept schemes, so options fill the frames from the first. If the
    // reader offers just BlackOnYellow and WhiteOnBlue, they land in the first and second frames,
    // and the third and fourth stay empty.
    HighContrastOptions.getModes().filter { state.configurations.contains(it) }
      .forEachIndexed { i, mode -> addOptionView(HighContrastOptions.getModeLabels()[i], mode) }
  }

  private fun addOptionView(label: Int, mode: AccessibilityConfiguration) {
    val parent: FrameLayout = rootLayout.findViewById(label)

    // Wrapping the activity in the scheme's style makes the inflated option render in that
    // scheme's colours.
    val context = ContextThemeWrapper(requireActivity(), mode.styleResource())
    val view = LayoutInflater.from(context).inflate(LayoutIds.high_contrast_option, rootLayout, false)

    view.setOnClickListener {
      onConfigSelected(mode)
    }

    parent.addView(view)
  }

  private fun onConfigSelected(mode: AccessibilityConfiguration) {
    selection?.let { dispatchViewIntent(ReaderStateMachine.ReaderEvent.ConfigureAccessibilityModeEvent(it, mode)) }
  }

  /**
   * These are custom styles to highlight the label in a different mode.
   */
  private fun AccessibilityConfiguration.styleResource(): Int {
    // Only the four listed schemes map to a style, and anything else makes error() throw
    // IllegalStateException; the schemes passed in by onAuthorizing all come from
    // HighContrastOptions and are mapped.
    return when (this) {
      HighContrastScheme.HighContrastWhiteOnBlack -> StyleIds.high_contrast_white_on_black
      HighContrastScheme.HighContrastBlackOnYellow -> StyleIds.high_contrast_black_on_yellow
      HighContrastScheme.HighContrastBlackOnWhite -> StyleIds.high_contrast_black_on_white
      HighContrastScheme.HighContrastWhiteOnBlue -> StyleIds.high_contrast_white_on_blue
      else -> error("unknown high contrast mode type")
    }
  }

  companion object HighContrastFragmentFactory : Function0<BasePaymentFragment> {
    override operator fun invoke(): BasePaymentFragment {
      return HighContrastFragment()
    }
  }
}
