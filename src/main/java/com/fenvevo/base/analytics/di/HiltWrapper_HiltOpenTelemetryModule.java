/*
 * Module class annotated with @dagger.Module that declares no bindings or includes.
 */
package com.fenvevo.base.analytics.di;

@dagger.Module
public final class HiltWrapper_HiltOpenTelemetryModule {
}
