/*
 * Holds a signature record (timestamp and two ids) together with a token string.
 */
package com.cyridor.driver.data.signature;

public class SignaturePrepareResponse {
    public Signature signature;
    public String token;

    public static class Signature {
        public long ts;
        public long cid;
        public String _id;
    }
}
