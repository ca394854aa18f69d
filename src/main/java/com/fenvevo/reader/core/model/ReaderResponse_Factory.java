/*
 * Builds ReaderResponse objects from a byte array and a ReaderError, each taken from its own
 * provider when get runs. newInstance passes the pair straight to the ReaderResponse constructor.
 */
package com.fenvevo.reader.core.model;

import javax.inject.Provider;

public final class ReaderResponse_Factory implements Provider<ReaderResponse> {
  private final Provider<byte[]> responseProvider;

  private final Provider<ReaderError> readerErrorProvider;

  public ReaderResponse_Factory(
      Provider<byte[]> responseProvider, Provider<ReaderError> readerErrorProvider) {
    this.responseProvider = responseProvider;
    this.readerErrorProvider = readerErrorProvider;
  }

  public static ReaderResponse_Factory create(
      Provider<byte[]> responseProvider, Provider<ReaderError> readerErrorProvider) {
    return new ReaderResponse_Factory(responseProvider, readerErrorProvider);
  }

  /**
   * This method passes the array reference along as it is and makes no copy, so later writes to
   * the caller's array stay visible through that reference.
   */
  public static ReaderResponse newInstance(byte[] response, ReaderError readerError) {
    return new ReaderResponse(response, readerError);
  }

  @Override
  public ReaderResponse get() {
    return newInstance(responseProvider.get(), readerErrorProvider.get());
  }
}
