package com.fenvevo.merchant.reader.di.dagger.qualifiers

import javax.inject.Qualifier

/**
 * Marks the Gson with the SDK's legacy field naming and lowercase enums, used to write the
 * reader's JSON-RPC logs.
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class LegacyJavaCompatGson
