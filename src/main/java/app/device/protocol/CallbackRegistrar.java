/*
 * Registers a ResultCallback; Transport extends this together with Connectable.
 */
package app.device.protocol;

public interface CallbackRegistrar
{

    public abstract void addCallback(ResultCallback callback);
}
