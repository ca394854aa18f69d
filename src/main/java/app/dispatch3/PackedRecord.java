/*
 * Position record with a fixed binary layout for Data streams plus a JSON array reader; heading
 * and speed are stored quantized. writeTo and readFrom share one field order, though an empty
 * payload reads back as null.
 */
package app.dispatch3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import json.JsonArray;

public class PackedRecord
{
	private static float	SPEED_SCALE		= 100f;
	private static float	HEADING_SCALE	= 256f / 360f;
	private static float	HEADING_OFFSET	= 180f;

	public int				recordId;
	public long				timestamp;
	public MicroPoint		position		= new MicroPoint();

	private byte			heading;
	private short			speed;
	public byte				flags;
	byte[]					payload			= null;

	public void readFrom(DataInputStream is) throws IOException
	{
		// Wire order: int id, long timestamp, int lat, int lon (lat before lon, unlike MicroPoint
		// arrays), byte heading, short speed, byte flags, int length, then payload, which makes a
		// fixed part of 28 bytes.
		recordId = is.readInt();
		timestamp = is.readLong();
		position.lat = is.readInt();
		position.lon = is.readInt();

		heading = is.readByte();
		speed = is.readShort();
		flags = is.readByte();

		int len = is.readInt();
		// Lengths outside 1..4096 give a null payload; the bytes of longer payloads are skipped.
		if ((len <= 0) || (len > 4096))
		{
			payload = null;
			int left = (len > 0) ? len : 0;
			while (left > 0)
			{
				// skipBytes may skip fewer bytes or none; reading one byte forces progress and
				// throws EOFException at end of stream instead of looping.
				int n = is.skipBytes(left);
				if (n <= 0)
				{
					is.readByte();
					n = 1;
				}
				left -= n;
			}
		}
		else
		{
			payload = new byte[len];
			is.readFully(payload);
		}
	}

	public void fromJson(JsonArray j)
	{
		recordId = j.getInt(0);
		timestamp = j.getLong(1) * 1000L;
		position.lat = j.getInt(2);
		position.lon = j.getInt(3);
		setHeading(j.getInt(4));
		setSpeed(j.getInt(5));
		flags = (byte) j.getInt(6);
	}

	// packs the heading in degrees into a single signed byte
	public void setHeading(float degrees)
	{
		// Maps 0..360 degrees onto -128..128 in steps of 360/256, e.g. 90 gives (90 - 180) *
		// 256/360 = -64, and 360 gives 128, which wraps to -128 like 0.
		heading = (byte) ((degrees - HEADING_OFFSET) * HEADING_SCALE);
	}

	public void setSpeed(float kph)
	{
		// Stored in hundredths of a kph and capped at 32000, e.g. 50 kph gives 5000.
		speed = (short) Math.min(kph * SPEED_SCALE, 32000);
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	public void writeTo(DataOutputStream os) throws IOException
	{
		os.writeInt(recordId);
		os.writeLong(timestamp);
		os.writeInt(position.lat);
		os.writeInt(position.lon);
		os.writeByte(heading);
		os.writeShort(speed);
		os.writeByte(flags);
		// Null is written as length 0, which readFrom turns back into a null payload.
		if (payload == null)
		{
			os.writeInt(0);
		}
		else
		{
			os.writeInt(payload.length);
			os.write(payload, 0, payload.length);
		}
	}
}
