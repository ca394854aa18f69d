/*
 * Empty Dagger module class with no bindings of its own.
 */
package com.fenvevo.identity.auth.implementation.di;

@dagger.Module
public final class HiltWrapper_HiltAuthModule {
}
