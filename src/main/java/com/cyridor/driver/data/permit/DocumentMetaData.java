/*
 * A plain data holder for a stored document's identifiers, size, mime type, name and tags.
 */
package com.cyridor.driver.data.permit;

public class DocumentMetaData {
    public String _id;
    public String hash;
    public String cid;
    public int size;
    public String mimetype;
    public String name;
    public String[] tags;
}
