package com.fenvevo.merchant.reader.cardreader.events

import com.fenvevo.reader.core.model.CardReaderDeviceInfo

/**
 * Posted when the reader told what it is.
 */
class CardReaderDeviceInfoEvent(val deviceInfo: CardReaderDeviceInfo)
