/*
 * Byte channel combining connection state, callback registration, array transmission and a
 * ByteListener handler.
 */
package app.device.protocol;

public interface Transport
    extends Connectable, CallbackRegistrar
{

    public abstract ResultCode transmit(byte data[]);

    public abstract void setHandler(ByteListener listener);
}
