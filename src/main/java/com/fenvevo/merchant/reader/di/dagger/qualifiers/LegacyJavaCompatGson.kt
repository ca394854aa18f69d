package com.fenvevo.merchant.reader.di.dagger.qualifiers

import javax.inject.Qualifier

/**
 * Marks the Gson that reads and writes the reader backend's JSON-RPC fields (the field naming
 * and lowercase enums the older Java models use).
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class LegacyJavaCompatGson
