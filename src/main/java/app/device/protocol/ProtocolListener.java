/*
 * Callback that receives a Response carrying status, source, message and payload.
 */
package app.device.protocol;

public interface ProtocolListener
{

    public abstract void onResponse(Response response);
}
