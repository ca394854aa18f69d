package com.fenvevo.merchant.reader.cardreader.events

import com.fenvevo.reader.core.Devices.CardReaderDevice

/**
 * Posted when the link to the card reader is up and the reader can be given commands.
 */
class CardReaderReadyEvent(val device: CardReaderDevice)
