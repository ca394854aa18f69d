/*
 * Callback interface that receives a whole byte array per call.
 */
package app.device.protocol;

public interface DataListener
{

    public abstract void onData(byte data[]);
}
