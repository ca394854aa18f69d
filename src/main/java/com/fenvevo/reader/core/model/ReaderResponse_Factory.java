package com.fenvevo.reader.core.model;

import yn.a_2;

public final class ReaderResponse_Factory implements a_2<ReaderResponse> {
  private final a_2<byte[]> responseProvider;

  private final a_2<ReaderError> readerErrorProvider;

  public ReaderResponse_Factory(
      a_2<byte[]> responseProvider, a_2<ReaderError> readerErrorProvider) {
    this.responseProvider = responseProvider;
    this.readerErrorProvider = readerErrorProvider;
  }

  public static ReaderResponse_Factory create(
      a_2<byte[]> responseProvider, a_2<ReaderError> readerErrorProvider) {
    return new ReaderResponse_Factory(responseProvider, readerErrorProvider);
  }

  public static ReaderResponse newInstance(byte[] response, ReaderError readerError) {
    return new ReaderResponse(response, readerError);
  }

  @Override
  public ReaderResponse get() {
    // The byte array from responseProvider is handed straight to ReaderResponse; this factory
    // neither copies nor checks it, and each call builds a new response.
    return newInstance(responseProvider.get(), readerErrorProvider.get());
  }
}
