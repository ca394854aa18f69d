/*
 * Dagger qualifier distinguishing the auth Retrofit instance from other Retrofit bindings.
 */
package com.fenvevo.identity.auth.implementation.di

import javax.inject.Qualifier

@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class AuthRetrofit
