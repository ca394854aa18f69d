/*
 * Per-message receive state: parser state, packet and payload buffers, last packet number and
 * message count. Ct2Protocol resets it whenever a 0x01 byte starts a message.
 */
package ct2;

import util.ByteBuilder;

class Session
{
	public State state = State.WaitNewMessage;
	public boolean escaped = false;
	public PacketSlot sent = new PacketSlot();
	public PacketSlot received = new PacketSlot();
	
	public ByteBuilder 
		inBuffer = new ByteBuilder( 512 ), 
		outBuffer = new ByteBuilder( 0x1*0x40000 );
	
	public enum State 
	{ 
		WaitNewMessage, 
		WaitPacket, 
		ReceivingData;  
	}

	public byte lastPacketNo = -1;
	public int messageCount = 0;
	public Boolean sending = Boolean.FALSE;
}
