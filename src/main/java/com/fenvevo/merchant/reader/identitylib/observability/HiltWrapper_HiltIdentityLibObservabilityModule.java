/*
 * Declares an empty Dagger module class that contributes no bindings of its own.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

@dagger.Module
public final class HiltWrapper_HiltIdentityLibObservabilityModule {
}
