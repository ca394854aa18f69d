package com.fenvevo.merchant.reader.troubleshooting.model

/**
 * The screens of reader troubleshooting; GetNextTroubleshootingStepUseCase gives their order.
 */
enum class TroubleshootingStep {
    READER_NOT_FOUND,
    BT_RESET_OPTION,
    BT_CONNECTION_FAILURE,
    READER_SELECTION
}
