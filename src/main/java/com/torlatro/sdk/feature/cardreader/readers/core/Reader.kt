package com.torlatro.sdk.feature.cardreader.readers.core

import cardreader.CommandHandler

/**
 * A card reader built into the device (the pinpad), which the readers manager keeps as the
 * command handler of that reader.
 */
interface Reader : CommandHandler
