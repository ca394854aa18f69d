package app.cardpayment.ui

import cardreader.HighContrastScheme
import cardreader.ui.impl.IdResources

/**
 * The high contrast modes that can be offered, and the frames their options are placed in.
 */
object HighContrastOptions {
  /**
   * List order is display order. modeLabels needs at least as many entries as this list, because
   * options index it by their position among the supported modes.
   */
  private val modes = listOf(
    HighContrastScheme.HighContrastWhiteOnBlack,
    HighContrastScheme.HighContrastBlackOnYellow,
    HighContrastScheme.HighContrastBlackOnWhite,
    HighContrastScheme.HighContrastWhiteOnBlue,
  )

  fun getModes(): List<HighContrastScheme> {
    return modes
  }

  private val modeLabels = listOf(
    IdResources.high_contrast_option_first,
    IdResources.high_contrast_option_second,
    IdResources.high_contrast_option_third,
    IdResources.high_contrast_option_fourth,
  )

  fun getModeLabels(): List<Int> {
    return modeLabels
  }
}
