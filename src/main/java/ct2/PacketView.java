/*
 * Read-only accessors for a packet's fields, label, data and payload.
 */
package ct2;

public interface PacketView 
{
	public String getLabel();
	public byte[] getData();
	public byte getType();
	public byte getIndex();
	public short getCode();
	public byte[] getPayload();
	public short getLength();
}
