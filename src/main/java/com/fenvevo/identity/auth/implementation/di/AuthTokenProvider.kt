/*
 * Dagger qualifier selecting the TokenProvider binding backed by AppAuthTokenProvider.
 */
package com.fenvevo.identity.auth.implementation.di

import javax.inject.Qualifier

@Retention(AnnotationRetention.BINARY)
@Qualifier
internal annotation class AuthTokenProvider
