package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.pinplus.PinPlusAdapter;

import yn.a_2;

public final class PinPlusReaderThread_Factory implements a_2<PinPlusReaderThread> {
  private final a_2<PinPlusReaderDevice> deviceProvider;

  private final a_2<PinPlusAdapter> adapterProvider;

  private final a_2<CardReaderListener> listenerProvider;

  /**
   * None of the three providers is null-checked; a missing one throws NullPointerException only
   * from get().
   */
  public PinPlusReaderThread_Factory(
      a_2<PinPlusReaderDevice> deviceProvider,
      a_2<PinPlusAdapter> adapterProvider,
      a_2<CardReaderListener> listenerProvider) {
    this.deviceProvider = deviceProvider;
    this.adapterProvider = adapterProvider;
    this.listenerProvider = listenerProvider;
  }

  public static PinPlusReaderThread_Factory create(
      a_2<PinPlusReaderDevice> deviceProvider,
      a_2<PinPlusAdapter> adapterProvider,
      a_2<CardReaderListener> listenerProvider) {
    return new PinPlusReaderThread_Factory(deviceProvider, adapterProvider, listenerProvider);
  }

  public static PinPlusReaderThread newInstance(
      PinPlusReaderDevice device, PinPlusAdapter adapter, CardReaderListener listener) {
    return new PinPlusReaderThread(device, adapter, listener);
  }

  @Override
  public PinPlusReaderThread get() {
    // Every call constructs a new PinPlusReaderThread and asks the device, adapter and listener
    // providers once each, in that order.
    return newInstance(deviceProvider.get(), adapterProvider.get(), listenerProvider.get());
  }
}
