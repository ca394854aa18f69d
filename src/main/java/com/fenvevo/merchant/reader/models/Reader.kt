package com.fenvevo.merchant.reader.models

/**
 * A card reader of the SDK. Its type decides which setup and troubleshooting steps apply.
 */
class Reader {

    enum class Type {
        PIN_PLUS,
        PIN_PLUS_LITE,
        PIN_PLUS_CLESS,
        THREE_G,
        AIR,
        AIR_LITE,
        SOLO,
        SOLO_UL
    }
}
