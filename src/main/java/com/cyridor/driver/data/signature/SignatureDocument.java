/*
 * A plain data holder for a signed document's timestamp, mime type, name, hash and size.
 */
package com.cyridor.driver.data.signature;

public class SignatureDocument {
    public long ts;
    public String mimetype;
    public String name;
    public String hash;
    public int size;
}
