/*
 * Empty Dagger module class that declares no bindings by itself.
 */
package com.fenvevo.identity.auth.implementation.di;

@dagger.Module
public final class HiltWrapper_HiltInternalAuthRequestProviderModule {
}
