package com.fenvevo.merchant.reader.monitoring.cube

import javax.inject.Qualifier

/**
 * Marks the observability provider of the reader backend's ("cube") calls.
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class CubeObservability
