/*
 * Gives the troubleshooting step that follows a given one. The steps form a fixed cycle:
 * READER_NOT_FOUND, then BT_RESET_OPTION, BT_CONNECTION_FAILURE, READER_SELECTION, and back to
 * BT_RESET_OPTION. READER_NOT_FOUND is never returned, so it can only be an entry point.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep
import javax.inject.Inject

class GetNextTroubleshootingStepUseCase @Inject constructor() {

    operator fun invoke(troubleshootingStep: TroubleshootingStep): TroubleshootingStep =
        when (troubleshootingStep) {
            TroubleshootingStep.READER_NOT_FOUND -> {
                TroubleshootingStep.BT_RESET_OPTION
            }

            TroubleshootingStep.BT_RESET_OPTION -> TroubleshootingStep.BT_CONNECTION_FAILURE

            TroubleshootingStep.BT_CONNECTION_FAILURE -> TroubleshootingStep.READER_SELECTION

            TroubleshootingStep.READER_SELECTION -> TroubleshootingStep.BT_RESET_OPTION
        }
}
