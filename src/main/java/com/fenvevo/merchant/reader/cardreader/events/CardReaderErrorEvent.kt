package com.fenvevo.merchant.reader.cardreader.events

import com.fenvevo.reader.core.Devices.CardReaderDevice

/**
 * Posted when the card reader cannot be reached or asked; the device is null when no reader is set
 * up.
 */
class CardReaderErrorEvent(val device: CardReaderDevice?)
