/*
 * Callback receiving a sender object and a ProtocolException describing the error.
 */
package app.device.protocol;

public interface ErrorListener
{

    public abstract void onError(Object obj, ProtocolException error);
}
