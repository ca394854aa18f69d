/*
 * Holds a named file for a Target as an ordered array of byte chunks with a CRC32, and turns it
 * into the command sequence that sends it. The Builder appends Base64-decoded chunks in call
 * order, and build() either passes a CRC given through setCrc or lets the constructor compute one.
 * Chunk order in the array is the order of the send commands.
 */
package app.protocol2;

import android.util.Base64;

import command.Command;

import java.util.LinkedList;
import java.util.zip.CRC32;

/**
 * A file to be uploaded to a device, split into chunks.
 *
 * <p>The {@link FileUpload} object is immutable.
 * One can use {@link FileUpload.Builder} to construct new instances.
 */
public final class FileUpload
{
	private final String name;
	private final Target target;

	private final byte[][] chunks;
	private final long crc;

	/**
	 * Feeds every chunk into one CRC32 in array order, so the result is the CRC of the
	 * concatenated bytes; an empty array gives 0.
	 */
	private static long computeCrc(byte[][] chunks)
	{
		CRC32 c = new CRC32();
		for (byte[] chunk : chunks)
		{
			c.update(chunk);
		}

		return c.getValue();
	}

	public FileUpload(
		String name,
		Target target,
		byte[][] chunks)
	{
		this(name, target, chunks, computeCrc(chunks));
	}

	public FileUpload(
		String name,
		Target target,
		byte[][] chunks,
		long crc)
	{
		this.name = name;
		this.target = target;
		this.chunks = chunks;
		this.crc = crc;
	}

	public Target getTarget()
	{
		return target;
	}

	public String getName()
	{
		return name;
	}

	public int getChunkCount()
	{
		return chunks.length;
	}

	/**
	 * Makes chunks.length + 3 commands: the PUT file command, FILE_BEGIN, one send command per
	 * chunk, then FILE_END. With 2 chunks the array has 5 slots, chunks go to indices 2 and 3, and
	 * FILE_END goes to 4.
	 */
	public Command[] toCommands()
	{
		Command[] ret = new Command[chunks.length + 3];
		ret[0] = new Command.FileCommand(Operation.PUT, target, name);
		ret[1] = Command.NotificationCommand.FILE_BEGIN;
		for (int i = 0; i < chunks.length; ++i)
		{
			ret[2 + i] = new Command.SendFileCommand(chunks[i]);
		}

		ret[2 + chunks.length] = Command.NotificationCommand.FILE_END;
		return ret;
	}

	public String encodeChunk(int index)
	{
		// The index must be within 0 to getChunkCount() - 1, or the array access throws.
		return Base64.encodeToString(chunks[index], Base64.DEFAULT);
	}


	// ====================
	// BUILDER

	public static final class Builder
	{
		private String name;
		private Target target;
		private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
		/**
		 * -1 means no CRC was given; a CRC32 value is never negative, so it cannot clash with a
		 * real checksum.
		 */
		private long crc = -1;

		public Builder()
		{

		}


		public Builder setCrc(long crc)
		{

			this.crc = crc;
			return this;
		}

		public byte[] addChunk(String chunk)
		{
			byte[] data = null;
			try
			{
				// A chunk that is not valid Base64 is logged and skipped, and the method returns
				// null; a valid chunk is appended and its bytes are returned.
				data = Base64.decode(chunk, Base64.DEFAULT);
				chunks.addLast(data);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}

			return data;
		}

		public Builder setTarget(Target target)
		{

			this.target = target;
			return this;
		}

		public Builder setName(String name)
		{

			this.name = name;
			return this;
		}

		public FileUpload build()
		{

			if (crc == -1)
			{
				return new FileUpload(name, target, chunks.toArray(new byte[0][]));
			}
			else
			{
				return new FileUpload(name, target, chunks.toArray(new byte[0][]), crc);
			}
		}


	}
}
