package com.fenvevo.merchant.reader.events

/**
 * Posted when a Solo plugged in over USB may be used: it is there and the app may open it.
 */
class UsbConnectionEvent
