package com.fenvevo.merchant.reader.monitoring.reader

import javax.inject.Qualifier

/**
 * Selects the card reader's ObservabilityProvider among the providers of the other modules.
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class ReaderObservability
