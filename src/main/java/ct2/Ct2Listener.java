/*
 * Callbacks for a finished message and for each packet sent or received.
 */
package ct2;

public interface Ct2Listener
{
	public void onResult( Object source, StatusEvent e );
	public void onSent( Object source, ActionSubmitPin pp );
	public void onReceived( Object source, ActionSubmitPin pp );
}
