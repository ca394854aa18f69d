package com.fenvevo.reader.core.pinplus.model

/**
 * Why a Solo printer command failed, as carried by [SoloPrinterResult.Error].
 */
enum class SoloPrinterResultErrorCode {
    SOLO_PRINTER_FEATURE_DISABLED,
    SOLO_FIRMWARE_NOT_SUPPORTED,
    INCOMPATIBLE_CARD_READER_SETUP,
    CARD_READER_UNAVAILABLE,
    CARD_READER_ERROR,
    PRINTER_NOT_AVAILABLE,
    PRINTER_COMMUNICATION_ERROR,
    PRINTER_FAILED_TO_PRINT,
    TIMEOUT_ERROR
}
