/*
 * Builds PinPlusReaderThread objects by joining a PinPlusReaderDevice, a PinPlusAdapter and a
 * CardReaderListener. get resolves one value from each stored provider and passes them to
 * newInstance, which calls the thread's constructor, so each call yields a new thread object.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.pinplus.PinPlusAdapter;

import javax.inject.Provider;

public final class PinPlusReaderThread_Factory implements Provider<PinPlusReaderThread> {
  /**
   * Any Provider<PinPlusReaderDevice> fits here, and PinPlusReaderDevice_Factory implements that
   * interface, so it can fill this slot.
   */
  private final Provider<PinPlusReaderDevice> deviceProvider;

  private final Provider<PinPlusAdapter> adapterProvider;

  private final Provider<CardReaderListener> listenerProvider;

  public PinPlusReaderThread_Factory(
      Provider<PinPlusReaderDevice> deviceProvider,
      Provider<PinPlusAdapter> adapterProvider,
      Provider<CardReaderListener> listenerProvider) {
    this.deviceProvider = deviceProvider;
    this.adapterProvider = adapterProvider;
    this.listenerProvider = listenerProvider;
  }

  public static PinPlusReaderThread_Factory create(
      Provider<PinPlusReaderDevice> deviceProvider,
      Provider<PinPlusAdapter> adapterProvider,
      Provider<CardReaderListener> listenerProvider) {
    return new PinPlusReaderThread_Factory(deviceProvider, adapterProvider, listenerProvider);
  }

  public static PinPlusReaderThread newInstance(
      PinPlusReaderDevice device, PinPlusAdapter adapter, CardReaderListener listener) {
    return new PinPlusReaderThread(device, adapter, listener);
  }

  @Override
  public PinPlusReaderThread get() {
    return newInstance(deviceProvider.get(), adapterProvider.get(), listenerProvider.get());
  }
}
