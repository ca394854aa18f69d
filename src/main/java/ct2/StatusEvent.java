/*
 * Pairs a success flag with the packet a result concerns.
 */
package ct2;

public class StatusEvent
{
	public boolean success; 
	public PacketView packet;
	
	public StatusEvent( boolean success, PacketView packet )
	{ 
		this.success = success; this.packet = packet;
	}
}
