/*
 * Connection state queries plus an enable switch that returns a boolean.
 */
package app.device.protocol;

public interface Connectable
{

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public abstract boolean setEnabled(boolean enabled);
}
