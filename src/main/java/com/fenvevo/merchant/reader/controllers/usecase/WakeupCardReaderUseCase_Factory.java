/*
 * Creates WakeupCardReaderUseCase from providers of the reader core manager, the event bus wrapper
 * and the coroutine dispatcher provider. It sits at the bottom of this package's use case chain:
 * GetIsSoloPrinterConnectedUseCase_Factory takes its result, and that use case then serves the
 * printing use case and SoloPrinterController. As in the other factories, providers are stored at
 * construction and only asked in get().
 */
package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;

import inject.InjectProvider;

public final class WakeupCardReaderUseCase_Factory implements InjectProvider {
  private final InjectProvider<ReaderCoreManager> readerCoreManagerProvider;

  private final InjectProvider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * This provides the CoroutinesDispatcherProvider object itself, one level of indirection that
   * get() removes.
   */
  private final InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public WakeupCardReaderUseCase_Factory(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider,
      InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  public static WakeupCardReaderUseCase_Factory create(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider,
      InjectProvider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new WakeupCardReaderUseCase_Factory(readerCoreManagerProvider, eventBusWrapperProvider, coroutinesDispatcherProvider);
  }

  /**
   * Lets a caller that already holds all three dependencies skip the providers; the argument order
   * follows the use case constructor.
   */
  public static WakeupCardReaderUseCase newInstance(ReaderCoreManager readerCoreManager,
      EventBusWrapper eventBusWrapper, CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new WakeupCardReaderUseCase(readerCoreManager, eventBusWrapper, coroutinesDispatcherProvider);
  }

  /**
   * Each call yields a new instance. The reader core manager and event bus are shared between
   * instances only if their providers return the same objects.
   */
  @Override
  public WakeupCardReaderUseCase get() {
    return newInstance(readerCoreManagerProvider.get(), eventBusWrapperProvider.get(), coroutinesDispatcherProvider.get());
  }
}
