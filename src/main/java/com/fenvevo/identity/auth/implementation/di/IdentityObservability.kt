package com.fenvevo.identity.auth.implementation.di

import javax.inject.Qualifier

/**
 * Selects the identity library's ObservabilityProvider among the providers of the other modules.
 */
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class IdentityObservability
