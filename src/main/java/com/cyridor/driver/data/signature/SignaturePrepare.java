/*
 * Holds the reference and signee used when preparing a signature.
 */
package com.cyridor.driver.data.signature;

public class SignaturePrepare {
    public String reference;
    public String signee;
}
