/*
 * Dagger qualifier selecting the TokenProvider binding backed by AppAuthForceRefreshTokenProvider.
 */
package com.fenvevo.identity.auth.implementation.di

import javax.inject.Qualifier

@Retention(AnnotationRetention.BINARY)
@Qualifier
internal annotation class ForceRefreshAuthTokenProvider
