package com.fenvevo.merchant.reader.troubleshooting

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller

/**
 * The troubleshooting steps a screen can show; the view model sends these as commands.
 */
interface Navigation {

    fun showReaderSelectionStep(caller: TroubleshootingCaller)

    fun showReaderNotFoundStep(caller: TroubleshootingCaller, troubleshootedReader: TroubleshootedReader)

    fun showBtResetOptionStep(troubleshootedReader: TroubleshootedReader)

    fun showBtConnectionFailureStep(troubleshootedReader: TroubleshootedReader)
}
