/*
 * Runs a packet protocol over a byte Transport in both directions. send() encodes a payload into
 * packets numbered 0 to 7 and writes SOH before each attempt until a packet is acknowledged. It
 * then blocks on ackTimer, which onByte() sets on ACK or NAK, and retries a failed packet up to
 * `retries` more times. onByte() drives a three-state parser held in Session: SOH starts a
 * message, 0x02 starts a packet, and ETX or EOT ends it. receivePacket() then checks, decodes and
 * appends the payload before an ACK goes back. A TimeoutScheduler ends a stalled incoming message
 * through CompletionHandler.
 */
package ct2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import app.device.protocol.ByteListener;
import app.device.protocol.ProtocolListener;
import app.device.protocol.Response2;
import app.device.protocol.Transport;
import ct2.Session.State;
import device.DeviceType;
import util.ByteBuilder;
import util.ResultFlag;
import util.TimeoutScheduler;
import util.WaitTimer;

public class Ct2Protocol implements ByteListener
{
	private Ct2Listener listener;
	
	/**
	 * timeout is the ack wait in ms per attempt, retries the extra attempts per packet, waitTime
	 * the idle time in ms before CompletionHandler fires, and blockSize the payload bytes per
	 * packet; the constructor sets 700, 2, 1000 and 200.
	 */
	private int timeout, retries, waitTime, blockSize;
	private Ct2Mode mode;
	private short deviceId;
	private boolean enabled = true;

	private static final byte[] 
			SOH = new byte[]{0x01},
			ETX = new byte[]{0x03},
			EOT = new byte[]{0x04},
			ACK = new byte[]{0x06},
			NAK = new byte[]{0x15};

	/**
	 * hexTable maps a byte value to two uppercase ASCII hex digits. nibbleTable is indexed by two
	 * ASCII characters and gives the byte they spell. Characters outside 0-9 and A-F count as a
	 * zero nibble, and codes above 'F' (70) fall outside the table.
	 */
	private byte[][] hexTable = buildHexTable();
	private byte[][] nibbleTable = buildNibbleTable();
	/**
	 * writeHexPair stores the hexTable entry it used here, so this is the shared table array
	 * itself.
	 */
	byte[] lastKey;

	private ProtocolListener host;
	Transport output;
	Checksum checksum = new Checksum();
	
	private Session session = new Session();
	private TimeoutScheduler scheduler;
	private TimeoutScheduler.Listener handler;
	/**
	 * Outgoing packet number; it cycles 0 to 7 and carries over from one send() call to the next.
	 */
	private byte sequence = 0;
	
	/**
	 * receivePacket sets ok to true on every call and clears it only when an accepted packet
	 * matches packetKeys; onByte then withholds the ACK.
	 */
	ResultFlag status = new ResultFlag();
	
	List<PacketKey> packetKeys = new ArrayList<>();


	public Ct2Protocol( ProtocolListener host )
	{
		this.handler = new CompletionHandler();
		this.host = host;
		this.deviceId = DeviceType.PC.getId();
		this.mode = Ct2Mode.Ct2Binary;
		this.timeout = 700;
		this.retries = 2;
		this.waitTime = 1000;
		this.blockSize = 200;
		this.scheduler = new TimeoutScheduler();
		this.scheduler.setListener( handler );
	}

	
	/**
	 * o is the high nibble and i - o*16 the low one; for example, i = 0x3C gives o = 3 and 12, so
	 * the entry is '3','C'.
	 */
	static byte[][] buildHexTable()
	{
		final byte[] nibble = { 
		 		'0','1','2','3','4','5','6','7',
				'8','9','A','B','C','D','E','F' };

		byte[][] result = new byte[256][];
		for( int o, i = 0; i < 256; i++ )
		{
			o = i/0x10;
			result[i] = new byte[] { nibble[o], nibble[i - o*0x10] };
		}
		
		return result;
	}	
	/**
	 * Worked value: result['4']['F'] is (4 << 4) | 15 = 0x4F.
	 */
	static byte[][] buildNibbleTable()
	{
		byte[][] result = new byte[71][71];
		for( int j, i, h = 0; h < 71; h++ )
		{
			if( h >= '0' && h <= '9' ) i = h - '0';
			else if( h >= 'A' && h <= 'F' ) i = h - 'A' + 10;
			else i = 0;
			
			for( int l = 0; l < 71; l++ )
			{
				if( l >= '0' && l <= '9' ) j = l - '0';
				else if( l >= 'A' && l <= 'F' ) j = l - 'A' + 10;
				else j = 0;
				
				result[h][l] = (byte) ((i << 4) | j );
			}
		}
		
		return result;
	}

	private byte decodeHexPair( byte[] bd, int offset )
		{ return nibbleTable[ bd[offset] ][ bd[1 + offset] ]; }

	/**
	 * Masking with 0xFF maps negative bytes to table rows 128 to 255.
	 */
	private void writeHexPair( byte b, byte[] s, int offset )
		{ byte[] hcc = hexTable[b & 0xFF];
		  s[offset] = hcc[0]; 
		  s[1 + offset] = hcc[1]; 
		  lastKey = hcc;
		}


	/**
	 * The payload starts after the start byte and seven hex pairs (index 15) and stops before the
	 * two checksum characters. A 0x10 byte marks that the next byte was sent with 0x20 added, so
	 * 0x10 0x23 yields 0x03.
	 */
	private byte[] extractData( byte[] bd )
	{
		ByteBuilder bb = new ByteBuilder( bd.length * 2 );
		boolean stream = false;
		byte b;
		for( int i = 15; i < bd.length - 2; i++ )
		{
			b = bd[i];
			if( b == 0x10 && !stream ) { stream = true; continue; }
			if( stream )
			{
				b = (byte)( b - 0x20 );
				bb.append( b );
				stream = false;
				continue;
			}
			bb.append( b );
		}

		return bb.toByteArray();
	}

	/**
	 * 17 counts the start byte, 14 header characters and 2 checksum characters; for example, a
	 * 25-byte buffer holds 4 payload bytes at characters 15 to 22.
	 */
	private byte[] extractBinary( byte[] bd )
	{
		byte[] result = new byte[ (bd.length - 17) / 2 ];
		for( int i = 0; i < result.length; i++ )
			result[i] = decodeHexPair( bd, 15 + 2*i );
		return result;
	}

	
	/**
	 * Runs when EOT arrives while a packet is awaited. It copies the accumulated payload into
	 * sent.raw and reports success.
	 */
	private void notifyResult()
	{
		Session s = session;
		s.sent.raw = s.outBuffer.toByteArray();

		if( listener == null ) { return; }
		listener.onResult( this, new StatusEvent( true, s.sent.asView() ) );
	}

	/**
	 * Returns 1 if the packet was accepted and appended, 2 if it is addressed to another device
	 * id, 3 if it repeats the last packet number, and 0 for a checksum error, a wrong number or an
	 * exception while decoding. The terminator is never in inBuffer, because onByte does not
	 * append 0x03 or 0x04.
	 */
	private byte receivePacket( ResultFlag error )
	{

		byte[] bd = null;
		short id = 0, header = 0;
		byte arg = 0, extra = 0, seq = 0;
		byte result = 0;
		try
		{
			bd = session.inBuffer.toByteArray();
			session.received.reset();
			// The checksum covers the start byte and every character before the final two, which
			// hold it as a hex pair.
			byte lrc = Checksum.computeLrc( bd, 0, bd.length - 2 );
			if( lrc != decodeHexPair( bd, bd.length - 2 ) ) 
			{ 
				reportError( new Exception( "06 Wrong Lrc" ), 
						Byte.toString( lrc ) + "|" + bd.length );
			}
			else
			{
				// Each 16-bit field arrives low byte first; the compound |= truncates the
				// sign-extended high byte back to a short.
				header = (short)( decodeHexPair( bd, 1 ) & 0xFF );
				header |= decodeHexPair( bd, 3 ) << 8;
				id = (short)( decodeHexPair( bd, 5 ) & 0xFF );
				id |= decodeHexPair( bd, 7 ) << 8;

				// the high bit of this byte marks an escaped binary payload
				boolean escapedData = false;
				arg = decodeHexPair( bd, 9 );
				if( (arg & 0x80) == 0x80 )
				{
					arg &= 0x7F;
					escapedData = true;
				}
				extra = decodeHexPair( bd, 11 );
				seq = decodeHexPair( bd, 13 );

				if( id != deviceId )
				{
					result = 2;
				}
				else
				{
					byte last = session.lastPacketNo;
					// The check is skipped until some payload has been appended, so a message's
					// first packet is always accepted. After that, the next number or a wrap from
					// 7 to 0 is accepted: with last = 3, a seq of 3 is a duplicate and 5 is wrong.
					if( session.outBuffer.size() != 0 && last + 1 != seq && ( last != 7 || seq != 0 ) )
					{
						if( last == seq ) 
						{
							reportError( new Exception( "08 Duplicate Packet" ), " " );
							result = 3;
						}
						else 
						{
							reportError( new Exception( "05 Wrong Packet number" ), " " );
							result = 0;
						}
					}
					else
					{
						session.lastPacketNo = seq;

						byte[] data = null;
						if( !escapedData )
						{
							data = extractBinary( bd );
							for( int i = 0; i < data.length; i++ )
							{
								session.outBuffer.append( data[i] );
							}
						}
						else
						{
							data = extractData( bd );
							session.outBuffer.append( data );
						}
						result = 1;
					}
				}
			}

			// Every packet except a foreign-id one is recorded in the received slot. Duplicates
			// and failures are reported to the listener as not ok.
			if( result != 2 )
			{
				PacketSlot received = session.received;
				received.raw = bd;
				received.command = new byte[]{ arg, extra };
				received.header = header;
				received.id = id;
				if( result == 0 || result == 3 )
				{
					if( listener != null )
						listener.onReceived( this, new ActionSubmitPin( false, session.sent.command, bd, header, session.messageCount, -1 ) );
				}
			}

			if( result == 1 )
			{
				session.sent.command = new byte[]{ session.received.getIndex(), session.received.getType() };
				session.sent.header = session.received.header;
				session.sent.id = session.received.id;
				if( listener != null )
					listener.onReceived( this, new ActionSubmitPin( true, session.sent.command, bd, header, session.messageCount, -1 ) );
				session.messageCount++;
			}
		}
		catch( Exception e )
		{
			if( bd != null ) reportError( e, "Decoding Packet " + bd.length );
			else reportError( e, "Decoding Packet [null]" );
			result = 0;
		}

		// Only packets accepted with result 1 are compared against packetKeys.
		status.ok = true;
		if( result == 1 && packetKeys.size() > 0 )
		{
			for( int i = 0; i < packetKeys.size(); i++ )
			{
				if( packetKeys.get( i ).matches( header, arg, extra ) )
				{
					status.ok = false;
					return result;
				}
			}
			return result;
		}
		return result;
	}
	
	
		
	private Queue<byte[]> encode( byte[] pinblock, byte[] xc, short operatorID, short receiverID, Ct2Mode mode )
	{
		switch( mode )
		{
			case Ct2Standard: return encodeStandard( pinblock, xc, operatorID, receiverID );
			case Ct2Binary: return encodeBinary( pinblock, xc, operatorID, receiverID );
			default: return null;
		}
	}

	
	/**
	 * Packet count is len/blockSize + 1, minus one when the length divides evenly and is nonzero.
	 * With blockSize 200, 450 bytes give 3 packets with a 50-byte tail, 400 bytes give 2 full
	 * ones, and 0 bytes give one header-only packet.
	 */
	private Queue<byte[]> encodeStandard( byte[] pinblock, byte[] xc, short operatorID, short receiverID )
	{

		int bs = 0;
		int chunks = xc.length / blockSize;
		chunks++;
		int tail = xc.length % blockSize;
		if( tail != 0 || chunks <= 1 )
		{
			bs = tail;
		}
		else
		{
			chunks--;
			bs = blockSize;
		}

		Queue<byte[]> result = new LinkedList<byte[]>();
		for( int index = 0; index < chunks; index++ )
		{
			if( index > 0 && index == chunks-1 )
				if( bs == 0 ) break;
			
			

			byte[] packet = null;
			// The 18 extra bytes are the start byte, 14 header characters, 2 checksum characters
			// and the terminator.
			if( index == chunks-1 ) packet = new byte[ bs * 2 + 18 ];
			else packet = new byte[ blockSize * 2 + 18 ];
			
			packet[0] = 0x02;

			writeHexPair( (byte)( receiverID & 0xFF ), packet, 1 );
			writeHexPair( (byte)( receiverID >> 8 ), packet, 3 );
			writeHexPair( (byte)( operatorID & 0xFF ), packet, 5 );
			writeHexPair( (byte)( operatorID >> 8 ), packet, 7 );
			
			writeHexPair( pinblock[0], packet, 9 );
			writeHexPair( pinblock[1], packet, 11 );
			writeHexPair( sequence, packet, 13 );
			sequence++;
			sequence = sequence <= 7 ? sequence : 0;
			
			// The length guard stops i at this packet's payload count; for example, a 50-byte tail
			// packet is 118 long, so the last i written is 49.
			for( int i = 0; i < blockSize * (index+1); i++ )
			{
				if( packet.length > 2 * i + 18 )
					writeHexPair( xc[blockSize*index + i], packet, 15 + 2*i );
			}

			// The checksum covers everything but the last three bytes, and its hex pair fills the
			// two slots before the 0x03 terminator.
			writeHexPair( Checksum.computeLrc( packet, 0, packet.length - 3 ), 
				packet, packet.length - 3 );
	
			packet[packet.length - 1] = 0x03;

			result.add( packet );
		}
		
		return result;
	}
	
	/**
	 * Uses the same chunking as encodeStandard, but the payload goes out as raw bytes. The first
	 * command byte gets its high bit set so receivePacket selects extractData. The checksum is
	 * built incrementally over exactly the bytes appended, which equals computeLrc over them on
	 * the receiving side.
	 */
	private Queue<byte[]> encodeBinary( byte[] pinblock, byte[] xc, short operatorID, short receiverID )
	{
		int bs = 0;
		int chunks = xc.length / blockSize;
		chunks++;
		int r = xc.length % blockSize;
		if( r != 0 || chunks <= 1 )
		{
			bs = r;
		}
		else
		{
			chunks--;
			bs = blockSize;
		}

		Queue<byte[]> result = new LinkedList<byte[]>();
		for( int index = 0; index < chunks; index++ )
		{
			if( index > 0 && index == chunks-1 )
				if( bs == 0 ) break;

			checksum.reset();
			
			ByteBuilder bb = new ByteBuilder( 18 + blockSize * 2 );

			bb.append( (byte)0x02 );
			checksum.update( (byte)0x02 );

			int k = toUnsigned( (byte)( receiverID & 0xFF ) );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			k = toUnsigned( (byte)( receiverID >> 8 ) );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			k = toUnsigned( (byte)( operatorID & 0xFF ) );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			k = toUnsigned( (byte)( operatorID >> 8 ) );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			
			k = toUnsigned( (byte)( pinblock[0] | 0x80 ) );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			k = toUnsigned( pinblock[1] );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );			
			k = toUnsigned( sequence );
			bb.append( hexTable[k] ); checksum.updateAll( hexTable[k] );
			sequence++;
			sequence = sequence <= 7 ? sequence : 0;
			
			for( int j = blockSize * index; j < blockSize * (index+1); j++ )
			{
				if( xc.length <= j ) continue;
				// Listed bytes, including the SOH, ETX, EOT, ACK and NAK values, go out as 0x10
				// followed by value + 0x20, so 0x03 becomes 0x10 0x23 and onByte never takes
				// payload for a control byte.
				if( xc[j] == 0x01 || xc[j] == 0x02 || xc[j] == 0x03 || xc[j] == 0x04 || xc[j] == 0x06 ||
				    xc[j] == 0x15 || xc[j] == 0x10 || xc[j] == 0x11 || xc[j] == 0x13 || xc[j] == 0x0d ||
				    xc[j] == 0x0c || xc[j] == 0x0a || xc[j] == 0x0e || xc[j] == 0x1b )
				{
					bb.append( (byte)0x10 ); bb.append( (byte)( xc[j]+0x20 ) );
					checksum.update( (byte)0x10 ); checksum.update( (byte)( xc[j]+0x20 ) );
				} else { bb.append( xc[j]); checksum.update( xc[j] ); }
			}
			k = toUnsigned( checksum.getValue() );
			bb.append( hexTable[k] );
			

			// Only the final packet ends with EOT (0x04), which makes onByte report the message
			// complete; earlier packets end with ETX.
			if( index == chunks-1 ) bb.append( (byte)0x04 );
			else bb.append( (byte)0x03 );
			result.add( bb.toByteArray() );
		}
		
		return result;
	}
	

	/**
	 * Does nothing when no host is set.
	 */
	private void reportError( Exception e, String msg )
	{
		if( host == null ) { return; }
		host.onResponse( new Response2( 
			6, "CT2P", msg, this, e ) );
	}

	public void setListener( Ct2Listener listener )
		{ this.listener = listener; }

	public void setOutput( Transport output )
		{ this.output = output; }

	/**
	 * onByte stores TRUE in ackTimer.result on ACK or FALSE on NAK and calls start(); send() reads
	 * the result after await.
	 */
	private WaitTimer ackTimer = new WaitTimer( false );;
	private WaitTimer nakTimer = new WaitTimer( true );
	private WaitTimer timeoutTimer = new WaitTimer( true );
	

	private void enableAck() 
		{ ackTimer.result = Boolean.TRUE; ackTimer.start(); }
	private void disableAck() 
		{ ackTimer.result = Boolean.FALSE; ackTimer.start(); }

	
	private Transmission transmission = new Transmission();
	/**
	 * sendLock keeps whole send() calls apart. outputLock keeps single writes from send() and the
	 * ACK from onByte apart.
	 */
	private Object sendLock = new Object();
	private Object outputLock = new Object();	
	

	/**
	 * Sends an ACK after an accepted incoming packet.
	 */
	private void sendEndOfMessage()
	{
		synchronized( outputLock )
		{	
			if( output == null ) return;
			output.transmit( ACK );
		}
	}

	private static int toUnsigned( byte b )
		{ return b & 0xFF; }
	
	/**
	 * Each packet gets at most retries + 1 attempts; with retries = 2 that is three, and false is
	 * returned once they run out. An attempt succeeds if ackTimer.await returns true within
	 * timeout and no NAK has set the result to FALSE.
	 */
	public boolean send( byte[] pinblock, byte[] xc, short operatorID )
	{
		synchronized( sendLock )
		{
			Queue<byte[]> packets = encode( pinblock, xc, operatorID, deviceId, mode );
			
			transmission.ready = true;
			transmission.index = 0;
			transmission.total = packets.size();
			
			for( int retriesLeft; !packets.isEmpty(); )
			{
				retriesLeft = retries;
				transmission.packet = packets.remove();
		
				SEND_RETRY: do
				{
					synchronized( outputLock )
					{
						if( output != null )
							if( transmission.ready ) output.transmit( SOH );
	
						// Setting the result back to TRUE before transmitting means only a NAK for
						// this attempt turns it FALSE.
						ackTimer.result = Boolean.TRUE;
						ackTimer.reset();
						
						if( output != null )
							output.transmit( transmission.packet );
					}
		
					if( ackTimer.await( timeout ) && ackTimer.result.equals( Boolean.TRUE ) )
					{
						transmission.ready = false;
						if( listener != null )
							listener.onSent( this, new ActionSubmitPin( true, pinblock, xc, operatorID, transmission.index, transmission.total) );
						transmission.index++;
						break SEND_RETRY;
					}
						
					// No NAK came and the wait expired, so ETX is sent and a further 300 ms is
					// allowed before the attempt counts as failed.
					if( ackTimer.result.equals( Boolean.TRUE ) )
					{
						ackTimer.result = Boolean.TRUE; ackTimer.reset();
						synchronized( outputLock )
							{ if( output != null ) output.transmit( ETX ); }
						if( ackTimer.await( 300 ) && ackTimer.result.equals( Boolean.TRUE ) )
						{
							transmission.ready = false;
							if( listener != null )
								listener.onSent( this, new ActionSubmitPin( true, pinblock, xc, operatorID, transmission.index, transmission.total) );
							transmission.index++;
							break SEND_RETRY;
						}
					}					
						
					retriesLeft--;
					if( listener != null )
						listener.onSent( this, new ActionSubmitPin( false, pinblock, xc, operatorID, transmission.index, transmission.total) );
					if( retriesLeft < 0 ) break;
				}
				while( true );
				
				if( retriesLeft < 0 ) return false;
			}
		
			// Standard mode ends every packet with ETX, so an explicit EOT closes the message.
			if( mode == Ct2Mode.Ct2Standard ) 
			{
				synchronized( outputLock )
					{ if( output != null ) output.transmit( EOT ); }
			}

			return true;
		}
	}

	/**
	 * State of the current send; while ready is true, SOH precedes each attempt. It is cleared by
	 * the first acknowledged packet.
	 */
	class Transmission
	{
		public boolean ready = true;
		public byte[] packet = null;
		public int index = 0;
		public int total = 0;
		public boolean retryable = true, enabled = true;
	}


	/**
	 * Fires when waitTime passes with no reschedule or cancel. It reports failure with the payload
	 * gathered so far and returns the parser to WaitNewMessage.
	 */
	private class CompletionHandler implements TimeoutScheduler.Listener
	{

		@Override
		public void onTimeout( Object source )
		{
			try { session.sent.raw = session.outBuffer.toByteArray(); }
			catch( Exception e ) { session.sent.raw = new byte[0]; }
			if( listener != null )
				listener.onResult( this, new StatusEvent( false, session.sent ) );
			session.state = State.WaitNewMessage;
		}
		
	}


	/**
	 * Matches the header code and both command bytes; arg is compared after its high bit has been
	 * masked off.
	 */
	class PacketKey
	{
		short code;
		byte arg, extra;

		boolean matches( short code, byte arg, byte extra ) 
			{ return this.code == code && this.arg == arg && 
					this.extra == extra; }
	}
	
	
	/**
	 * Bytes outside ReceivingData are dropped unless they are control bytes. SOH resets the whole
	 * session, so it must precede the first packet.
	 */
	@Override
	public void onByte( byte b )
	{
		if( !enabled ) return;
		switch( b & 0xFF )
		{
			case 0x01: 
				session.outBuffer.reset();
				session.inBuffer.reset();
				session.sent.reset();
				session.received.reset();
				session.lastPacketNo = -1;
				session.escaped = false;
				session.messageCount = 0;
				session.state = State.WaitPacket;
				scheduler.schedule( waitTime );
				break;
				
			case 0x02: 
				// A packet start outside WaitPacket abandons the message and stops the timer.
				if( session.state != State.WaitPacket )
				{
					session.state = State.WaitNewMessage;
					scheduler.cancel();
					return;
				}
				session.inBuffer.reset();
				session.received.reset();
				session.inBuffer.append( (byte) 0x02 );
				session.escaped = false;
				session.state = State.ReceivingData;
				break;
				
			case 0x03: 
				if( session.state != State.ReceivingData ) break;
				// On 0 or 3 the parser waits for the next packet without sending an ACK or
				// rearming the timer, leaving the retry to the sender or the timeout.
				byte x = receivePacket( status );
				if( x == 1 )
				{
					if( status.ok ) sendEndOfMessage();
					session.state = State.WaitPacket;
					scheduler.schedule( waitTime );
				}
				else if( x == 2 )
				{
					session.state = State.WaitNewMessage;
					scheduler.cancel();
				}
				else if( x == 3 )
				{
					session.state = State.WaitPacket;
					break;
				}
				else 
				{
					session.state = State.WaitPacket;
					break;
				}
				break;
				
			case 0x04: 
				if( session.state == State.ReceivingData )
				{
					x = receivePacket( status );
					// A duplicate still leads to notifyResult below; a failure returns before the
					// message completes.
					if( x == 1 ) { if( status.ok ) sendEndOfMessage(); session.state = State.WaitPacket; }
					else if( x == 2 ) { session.state = State.WaitNewMessage; scheduler.cancel(); return; }
					else if( x == 3 ) { session.state = State.WaitPacket; }
					else { session.state = State.WaitPacket; return; }
				}
				if( session.state == State.WaitPacket ) 
					{ notifyResult(); session.state = State.WaitNewMessage; scheduler.cancel(); return; }
				break;
				
			case 0x06: 
				enableAck();
				break;
				
			// The escape byte stays in inBuffer; extractData removes it.
			case 0x10: 
				if( session.state == State.ReceivingData )
				{
					session.escaped = true;
					session.inBuffer.append( b );
				}
				break;
				
			case 0x11: 
				if( session.state == State.ReceivingData )
				{
					session.escaped = false;
					session.inBuffer.append( b );
				}
				break;
				
			case 0x13: 
				if( session.state == State.ReceivingData )
				{
					session.escaped = false;
					session.inBuffer.append( b );
				}
				break;
				
			case 0x15: 
				if( session.state == State.ReceivingData )
				{
					session.escaped = false;
					session.inBuffer.append( b );
				}
				// A NAK both ends up in the packet data while receiving and marks the pending send
				// attempt as rejected.
				disableAck();
				break;
				
			default: 
				if( session.state == State.ReceivingData )
				{
					session.inBuffer.append( b );
				}
				break;
		}
	}

}
