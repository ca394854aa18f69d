/*
 * Builds CheckUsbPermissionsUseCase objects from an Android Context and a SoloUsbIdentifier, each
 * held as an InjectProvider. Nothing is resolved at construction. get asks the Context provider
 * and then the identifier provider, and passes both to newInstance, which calls the use case
 * constructor.
 */
package com.fenvevo.merchant.reader.plugandplay;

import android.content.Context;

import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;

import inject.InjectProvider;

public final class CheckUsbPermissionsUseCase_Factory implements InjectProvider<CheckUsbPermissionsUseCase> {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  public CheckUsbPermissionsUseCase_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider) {
    this.contextProvider = contextProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
  }

  @Override
  public CheckUsbPermissionsUseCase get() {
    // A new use case is built on every call. Sharing happens only if the providers themselves
    // return shared values.
    return newInstance(contextProvider.get(), soloUsbIdentifierProvider.get());
  }

  public static CheckUsbPermissionsUseCase_Factory create(InjectProvider<Context> contextProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider) {
    return new CheckUsbPermissionsUseCase_Factory(contextProvider, soloUsbIdentifierProvider);
  }

  public static CheckUsbPermissionsUseCase newInstance(Context context,
      SoloUsbIdentifier soloUsbIdentifier) {
    return new CheckUsbPermissionsUseCase(context, soloUsbIdentifier);
  }
}
