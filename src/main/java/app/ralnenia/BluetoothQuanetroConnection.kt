/*
 * Opens and owns an RFCOMM socket to one Bluetooth device and hands its streams to the
 * QuanetroConnection base class. onConnected blocks the calling thread while it connects, stores
 * the socket and its streams, then sets the connected flow to true. onDisconnected sets the flow
 * to false and closes and clears them. openInputStream and openOutputStream succeed only between
 * those two calls. The input stream is wrapped so that its read callback stamps
 * lastActivityMillis.
 */
package app.ralnenia

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import app.session2.QuanetroConnection
import app.ralnenia.QuanetroApi.QuanetroException
import app.util2.SpyInputStream
import app.util2.retry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

class BluetoothQuanetroConnection(private val device: BluetoothDevice) : QuanetroConnection() {

  companion object {
    /**
     * Standard Serial Port Profile service UUID, used to find the device's RFCOMM channel.
     */
    val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    private val NIL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
  }

  /**
   * Starts false; set true only after a socket connect fully succeeds, and set false first thing
   * on disconnect.
   */
  private val connected = MutableStateFlow(false)
  private var socket: BluetoothSocket? = null
  private var output: OutputStream? = null
  private var socketInput: InputStream? = null
  private var input: SpyInputStream? = null
  private var lastActivityMillis = 0L

  @SuppressLint("MissingPermission")
  override fun onConnected() {
    // Blocks the caller for the whole connect, which can span several 30-second attempts plus the
    // one-second pauses.
    runBlocking {
      // A live socket is kept and nothing more is done; a stale one is torn down first so that a
      // fresh socket is created below.
      socket?.let {
        if (!it.isConnected) {
          disconnect()
        } else return@runBlocking
      }

      try {
        // Reading device.name can throw SecurityException when Bluetooth permission is missing,
        // and that exception is mapped below.
        Log.d("AndroidQuanetroConn", "Connecting to quanetro bluetooth device: ${device.name} (${device.address})")
        try {
          retry(5) {
            // A failed attempt closes everything it opened; every attempt waits a second afterwards
            try {
              withTimeout(30_000) {
                val s = device.createRfcommSocketToServiceRecord(sppUuid)
                socket = s
                if (s != null) {
                  // connect() ignores coroutine cancellation, so a watchdog closes the socket to end it.
                  val watchdog = launch(Dispatchers.IO) {
                    delay(30_000)
                    s.close()
                  }
                  try {
                    s.connect()
                  } catch (error: IOException) {
                    // A completed watchdog means it closed the socket, so the error is reported as
                    // a timeout rather than as the raw close failure.
                    if (watchdog.isCompleted) throw IOException("Socket connect timeout", error)
                    throw error
                  } finally {
                    // Runs on success and failure alike, so the watchdog can never close a socket
                    // that has already connected.
                    watchdog.cancel()
                  }
                  // Buffered, so written bytes may need a flush before they reach the device.
                  output = BufferedOutputStream(s.outputStream)
                  socketInput = s.inputStream
                  // socketInput keeps the raw stream, while input wraps that same stream with
                  // onInputStreamRead as its callback.
                  input = SpyInputStream(s.inputStream, ::onInputStreamRead)
                  connected.update { true }
                }
              }
            } catch (error: Exception) {
              // Clears any socket and streams left by this attempt before rethrowing.
              onDisconnected()
              throw error
            } finally {
              delay(1000)
            }
          }
        } catch (error: TimeoutCancellationException) {
          // Turns a withTimeout expiry that escapes retry into an IOException.
          throw IOException("Socket connect timeout")
        }
        Log.i("AndroidQuanetroConn", "Quanetro bluetooth connection successful")
      } catch (serr: SecurityException) {
        throw QuanetroException.MissingPermissionException(serr)
      }
    }
  }

  override fun onDisconnected() {
    // Reports the disconnected state before any close is attempted.
    connected.update { false }
    var error: Exception? = null
      // Each resource closes in its own try so that one failure does not skip the rest; only the
      // last error is kept and logged.
      try {
        socket?.close()
      } catch (err: Exception) {
        error = err
      } finally {
        socket = null
      }

      try {
        output?.close()
      } catch (err: Exception) {
        error = err
      } finally {
        output = null
      }

      try {
        input?.close()
      } catch (err: Exception) {
        error = err
      } finally {
        input = null
      }
    // Zero means no read has happened since the connection was opened.
    lastActivityMillis = 0L

    error?.let { Log.d("AndroidQuanetroConn", "Exception in disconnectInternal()", it) }

    Log.d("AndroidQuanetroConn", "Connection closed")
  }

  override fun connectionState(): StateFlow<Boolean> {
    return connected.asStateFlow()
  }

  @Throws(IOException::class)
  override fun openInputStream(): InputStream {
    // Returns the same wrapped stream on every call until disconnect clears it.
    return input ?: throw IOException("No socket connected")
  }

  @Throws(IOException::class)
  override fun openOutputStream(): OutputStream {
    return output ?: throw IOException("No socket connected")
  }

  private fun onInputStreamRead() {
    lastActivityMillis = System.currentTimeMillis()
  }
}
