/*
 * Callback interface that takes a single byte per call, as accepted by Transport.setHandler.
 */
package app.device.protocol;

public interface ByteListener
{

    public abstract void onByte(byte value);
}
