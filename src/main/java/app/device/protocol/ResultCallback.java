/*
 * Callback reporting a sender object and a connected flag.
 */
package app.device.protocol;

public interface ResultCallback
{

    public abstract void onResult(Object sender, boolean connected);
}
