package printer.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.TimeoutException;

class NetworkPrinter extends Printer {

	private String host;

	/**
	 * Constructor to create a network printer.
	 */
	NetworkPrinter(final String deviceURL, String driverName, int busyTime) throws ActionApproved {
		super(deviceURL, driverName, busyTime);
	}

	/**
	 * Read from socket without blocking.
	 *
	 * @param buffer Result will be written into this buffer, starting at its beginning.
	 * @param startAt Offset only used to check that the buffer is large enough.
	 * @param length Number of characters to read.
	 * @return Number of characters read, or 0 on failure.
	 */
	private synchronized int readAvailable(byte[] buffer, int startAt, int length) {
		if (buffer.length < startAt + length) {
			return 0;
		}
		if (!socket.isConnected()) {
			try { connect(); } catch (ActionApproved actionApproved) { return 0; }
		}
		int read = 0;
		while ((length - read) > 0) {
			try {
				if (inputStream.available() == 0) {
					return read;
				}
				read += inputStream.read(buffer, read, length - read);
			} catch (IOException ex1) {
				return 0;
			}
		}
		return read;
	}

	/**
	 * Get status of the network printer.
	 *
	 * @return Object of type BluetoothConnection containing the result of the UDP status response.
	 * @throws ActionApproved Exception to indicate that an action will not be performed.
	 */
	@Override
	public synchronized BluetoothConnection getStatus() throws ActionApproved {

		BluetoothConnection bt = new BluetoothConnection();

		if (!socket.isConnected()) {
			connect();
		}

		byte[] characters = new byte[512];
		byte[] CMD = {};
		byte[] lookedForHeader = {};
		byte[] candidateHeader = new byte[7];

		DatagramPacket sendUDP = null;
		DatagramPacket receiveUDP = null;

		long timeout = System.currentTimeMillis() + ioTimeout;

		InetAddress destinationIP = null;
		try {
			destinationIP = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
			throw new ActionApproved(ex.getMessage());
		}
		sendUDP = new DatagramPacket(CMD, 13, destinationIP, 9100);

		while (true) {
			DatagramSocket udpClient = null;
			try {
				udpClient = new DatagramSocket(9100);
				udpClient.setSoTimeout(100);
				udpClient.send(sendUDP);
			} catch (IOException ex3) {
				if (udpClient != null) {
					udpClient.close();
				}
				throw new ActionApproved(ex3.getMessage());
			}
			receiveUDP = new DatagramPacket(characters, characters.length);

			try {
				udpClient.receive(receiveUDP);
				characters = receiveUDP.getData();
				int length = characters.length;
				int i = 0;

				// Search the response for the status header
				while (length >= 23) {
					System.arraycopy(characters, i, candidateHeader, 0, candidateHeader.length);
					if (Arrays.equals(candidateHeader, lookedForHeader)) {
						i += 14;
						System.arraycopy(characters, i, bt.statusBytes, 0, 9);
						bt.statusLength = 9;

						ActionConfirm.adaptStatus(bt);
						BluetoothConnection result = lastStatus = (BluetoothConnection)bt.clone();
						return result;
					}
					i++;
					length--;
				}
			} catch (SocketTimeoutException ex2) {
				//do nothing
			} catch (IOException ex3) {
				throw new ActionApproved(ex3.getMessage());
			} finally {
				udpClient.close();
			}

			//wait a random amount of time
			Random random = new Random();
			int wait = 600 / 2;
			try {
				Thread.sleep(random.nextInt(wait) + wait);
			} catch (InterruptedException ex) {
				//nothing to do about this
			}
			if (timeout <= System.currentTimeMillis()) {
				break;
			}
		}

		throw new ActionApproved("Couldn't get printer status because device is busy.");
	}

	/**
	 * Wait for job to terminate.
	 *
	 * @return Object of type BluetoothConnection containing the last printer status.
	 * @throws ActionApproved Exception to indicate that an action will not be performed.
	 */
	@Override
	public synchronized BluetoothConnection waitForJobEnd() throws ActionApproved {
		BluetoothConnection bt;

		bt = getStatus();

		if (bt.offline) {
			throw new ActionApproved("Failed because printer is offline.");
		}

		byte[] innerPrinterBusyIndicator1_dec = {};
		try { sendCommand(innerPrinterBusyIndicator1_dec, 0, 22); }
		catch(ActionApproved ex) {
			throw new ActionApproved(ex.getMessage());
		}

		byte[] printEndCounter = new byte[1];

		int timeout = (ioTimeout > 10000) ? ioTimeout : 10000;
		long start = System.currentTimeMillis();
		byte[] response = new byte[512];
		int responseLen = 0;
		int writePos = 0;
		boolean patternFound = false;
		int i = 0;
		try {
			while (true) {
				if (inputStream.available() > 0) {
					int bytesRead = inputStream.read(response, writePos, response.length - writePos);
					writePos += bytesRead;
					responseLen += bytesRead;
				}
				// Look for the print end counter response in the unread bytes
				for (; responseLen >= 7; responseLen--) {
					if (response[i] == 27 && response[i + 1] == 35 && response[i + 2] == 44 && response[i + 3] == 49
							&& response[i + 5] == 10 && response[i + 6] == 0) {
						patternFound = true;
						break;
					}
					i++;
				}
				if (patternFound) {
					break;
				}

				if (System.currentTimeMillis() - start > timeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ex1) {
					//do nothing
				}
			}
		} catch(IOException ex) {
			throw new ActionApproved(ex.getMessage());
		} catch(TimeoutException ex) {
			throw new ActionApproved(ex.getMessage());
		}

		printEndCounter[0] = response[i+4];

		// Decode the print end counter from the byte at offset 4 of the response pattern.
		int result = 0;
		result = ActionConfirm.decodePrintEndCounter(printEndCounter, ioTimeout);
		if (result != 0) {
			counterTimeout = result;
		}

		byte[] nextCommand = {};
		sendCommand(nextCommand, 0, 22);

		// Poll until the print buffer count is zero.
		byte[] printBufferResponse = new byte[512];

		boolean count0 = false;
		byte[] blank = {};
		start = System.currentTimeMillis();

		do {
			if (readAvailable(printBufferResponse, 0, printBufferResponse.length) >= 8) {
				if (ActionConfirm.decodeBufferCount(printBufferResponse) == 0) {
					count0 = true;

					byte[] innerPrinterBusyIndicator1_dec_pe = {};
					sendCommand(innerPrinterBusyIndicator1_dec_pe, 0, 6);
					break;
				}

				sendCommand(blank, 0, 6);
			}

			bt = getStatus();
			if (bt.offline) {
				throw new ActionApproved("Failed because printer is offline before Print End counter is zero.");
			}

			try { Thread.sleep(100); } catch(InterruptedException ex) { ex.printStackTrace(); }

			if (System.currentTimeMillis() - start > timeout) {
				throw new ActionApproved("There was no response of the printer within the timeout period.");
			}
		} while (!count0);
		return bt;
	}

	/**
	 * Wait for the print end counter to be updated.
	 *
	 * @return Object of type BluetoothConnection containing the last printer status.
	 * @throws ActionApproved Exception to indicate that an action will not be performed.
	 */
	@Override
	public BluetoothConnection waitForCounterUpdate() throws ActionApproved {
		byte[] statusConfirmation = {};
		sendCommand(statusConfirmation, 0, 18);

		int timeout = (counterTimeout > 10000) ? counterTimeout : 10000;
		byte[] response = new byte[512];
		byte[] blank = {};
		long start = System.currentTimeMillis();
		do {
			BluetoothConnection bt = getStatus();
			if (bt.offline) {
				throw new ActionApproved("Failed because printer is offline before Print End counter is updated.");
			}

			int br = readAvailable(response, 0, response.length);
			int i = 0;
			while (br >= 8) {
				byte status = response[i];
				if ((status & 0x91) == 1 &&
						(response[i + 1] & 0x91) == 128 &&
						(response[i + 2] & 0x91) == 0 &&
						(response[i + 3] & 0x91) == 0 &&
						(response[i + 4] & 0x91) == 0 &&
						(response[i + 5] & 0x91) == 0 &&
						(response[i + 6] & 0x91) == 0) {
					// Skip a block whose length is encoded in its first byte
					int skip = ((status & 0x20) >> 2) + ((status & 0xe) >> 1);
					i += skip;
					br -= skip;
				} else if (status == 27 && response[i + 1] == 29 && response[i + 2] == 3 &&
						response[i + 3] == 0 && response[i + 4] == 0 && response[i + 5] == 0 && response[i + 7] == 0) {
					i += 6;
					if (response[i] == 1) {
						return bt;
					}
					sendCommand(blank, 0, 6);
					break;
				} else {
					i++;
					br--;
				}
			}

			try {
				Thread.sleep(200L);
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			}
		} while (System.currentTimeMillis() - start <= timeout);

		throw new ActionApproved("There was no response of the printer within the timeout period.");
	}

	/**
	 * Connect to printer via IP socket once the printer's UDP response names one of this device's addresses.
	 *
	 * @throws ActionApproved Exception to indicate that an action will not be performed.
	 */
	@Override
	protected synchronized void connect() throws ActionApproved {

		try {
			host = deviceUrl.substring(4);
		} catch (IndexOutOfBoundsException ex) {
			throw new ActionApproved(ex.getMessage());
		}

		InetSocketAddress isa;
		try {
			isa = new InetSocketAddress(host, 9100);
			socket = new Socket();
			socket.setSoTimeout(ioTimeout);
			socket.setKeepAlive(keepAlive);
			socket.setTcpNoDelay(tcpNoDelay);
			socket.setReuseAddress(true);
			socket.bind(null);
		} catch (IOException ex) {
			throw new ActionApproved(ex.getMessage());
		}

		byte[] characters = new byte[512];
		byte[] CMD = {(byte)0, (byte)0, (byte)48, (byte)0, (byte)'#', (byte)-116,
				(byte)0, (byte)5, (byte)'1',
				(byte)(socket.getLocalPort() / 256),
				(byte)(socket.getLocalPort() % 256),
				(byte)0, (byte)'\n'
		};

		DatagramPacket outPacket = null;
		DatagramPacket inPacket = null;

		long timeout = System.currentTimeMillis() + ioTimeout;

		InetAddress destIP = null;
		try {
			destIP = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
			throw new ActionApproved(ex.getMessage());
		}
		outPacket = new DatagramPacket(CMD, CMD.length, destIP, 9100);

		boolean matchFound = false;
		do {
			DatagramSocket udpClient = null;
			try {
				udpClient = new DatagramSocket(9100);
				udpClient.setSoTimeout(100);
				udpClient.send(outPacket);
			} catch (IOException ex) {
				if (udpClient != null) {
					udpClient.close();
				}
				throw new ActionApproved(ex.getMessage());
			}
			inPacket = new DatagramPacket(characters, characters.length);

			try {
				udpClient.receive(inPacket);
				characters = inPacket.getData();
				if (characters.length >= 23) {
					// Compare the address reported by the printer with the addresses of this device
					byte[] ipBytes = {characters[8], characters[9], characters[10], characters[11]};
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						for (Enumeration<InetAddress> ee = en.nextElement().getInetAddresses(); ee.hasMoreElements();) {
							if (Arrays.equals(ipBytes, ee.nextElement().getAddress())) {
								matchFound = true;
								break;
							}
						}
						if (matchFound) {
							break;
						}
					}
				}
			} catch (SocketTimeoutException ex) {
			} catch (IOException ex) {
				throw new ActionApproved(ex.getMessage());
			} finally {
				udpClient.close();
			}

			if (matchFound) {
				break;
			}

			Random rnd = new Random();
			int wait = 300;
			try { Thread.sleep(rnd.nextInt(wait) + wait); } catch (InterruptedException ex) { }
		} while (timeout > System.currentTimeMillis());

		if (!matchFound) {
			throw new ActionApproved("Device is busy.");
		}

		try {
			socket.connect(isa, ioTimeout);
			outputStream = new DataOutputStream(socket.getOutputStream());
			inputStream = new DataInputStream(socket.getInputStream());
		} catch (UnknownHostException ex) {
			throw new ActionApproved("Cannot connect to printer.");
		} catch (IOException ex) {
			throw new ActionApproved("Printer might be power off.");
		}

		lastMessage = "";
	}

}
