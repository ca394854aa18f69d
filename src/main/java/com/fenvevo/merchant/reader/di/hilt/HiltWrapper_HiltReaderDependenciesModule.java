/*
 * Empty Dagger module class with no bindings or members.
 */
package com.fenvevo.merchant.reader.di.hilt;

import dagger.Module;

@Module
public final class HiltWrapper_HiltReaderDependenciesModule {
}
