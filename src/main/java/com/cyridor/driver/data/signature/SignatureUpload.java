/*
 * Pairs a signature prepare response with the signature image as a bitmap.
 */
package com.cyridor.driver.data.signature;

import android.graphics.Bitmap;

public class SignatureUpload {
    public SignaturePrepareResponse signaturePrepareResponse;
    public Bitmap signature;
}
