package com.fenvevo.merchant.reader.cardreader.events

/**
 * Posted when a reader asked to be woken is connected and awake already.
 */
class ReaderAlreadyConnectedEvent
