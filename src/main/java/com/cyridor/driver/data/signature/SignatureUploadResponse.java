/*
 * Pairs a stored signature's metadata with the prepare response it belongs to.
 */
package com.cyridor.driver.data.signature;

public class SignatureUploadResponse {
    public SignatureMetadata metadata;
    public SignaturePrepareResponse prepareResponse;
}
