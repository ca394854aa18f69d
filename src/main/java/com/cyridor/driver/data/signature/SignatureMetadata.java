/*
 * Holds a stored signature's timestamp, ids, file hash, reference and signee, plus its document
 * details.
 */
package com.cyridor.driver.data.signature;

public class SignatureMetadata {
    public long ts;
    public long cid;
    public String _id;
    public String fileref_hash;
    public String reference;
    public String signee;
    public SignatureDocument doc;
}
