/*
 * Declares the operations callers use: login, breaks, trips, fares, payments, messages and
 * settings, plus status, fare and receipt streams. Connection and permission failures are modelled
 * as the sealed QuanetroException hierarchy. The endpoints and timeout settings come from
 * AppConfig.
 */
package app.ralnenia

import android.content.Context
import app.session2.AppConfig
import app.text.TextDocument
import gardaria.printer.ConnectionStatus
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import quanetro.ActiveTrip
import quanetro.Meter
import quanetro.Money
import quanetro.Receipt
import quanetro.ShiftProgress
import quanetro.Tariff2
import quanetro.QuanetroInformation
import quanetro.Timestamped
import quanetro.Trip

interface QuanetroApi: AppConfig {
  /**
   * Sealed, so a when over these subclasses can be exhaustive; each subclass fixes its message,
   * and some carry the underlying cause.
   */
  sealed class QuanetroException(msg: String, reason: Throwable? = null): Exception(msg, reason) {
    class MissingPermissionException(reason: Throwable?): QuanetroException("Missing bluetooth permissions", reason)
    class BluetoothDisabledException: QuanetroException("Bluetooth device is not enabled")
    class BleNotSupportedException: QuanetroException("Ble is not supported")
    /**
     * A null msg falls back to the default text.
     */
    class ConnectFailedException(msg: String? = null, reason: Throwable? = null): QuanetroException(msg ?: "Failed to connect", reason)
    class NotPairedException(): QuanetroException("Bluetooth device is not paired")
    class PrinterOfflineException(): QuanetroException("Quanetro Printer is offline")
    class CoreInitFailedException(reason: Throwable): QuanetroException("Quanetro core init failed", reason)
  }

  fun observeStatus(): StateFlow<ConnectionStatus>

  suspend fun startBreak(breakTimeMinutes: Int): Timestamped

  /**
   * Each channel element is received once, so several receivers of one returned channel split its
   * events instead of each seeing all of them.
   */
  fun observeFareEvents(): ReceiveChannel<ActiveTrip?>

  suspend fun loadSummary(): Flow<ShiftProgress>

  suspend fun setQuanetroOff(quanetroOff: Boolean)

  suspend fun getCurrentFare(): ActiveTrip?

  fun isRunning(): Boolean

  suspend fun getCurrentTrip(): Meter

  suspend fun login(carID: Int, driverID: Int): Timestamped

  suspend fun sendMessage(content: TextDocument)

  fun observeReceipts(): ReceiveChannel<Timestamped?>

  suspend fun connectBluetooth(applicationContext: Context, deviceAddress: String)

  suspend fun processPayment(payment: Receipt): Trip

  suspend fun setFixedPrice(tariff: Tariff2, fixedPrice: Money?)

  /**
   * A StateFlow always has a current value, and here that value may be null.
   */
  fun observeSettings(): StateFlow<QuanetroInformation?>

  suspend fun getTripSummary(detailed: Boolean, useCache: Boolean): Meter

  suspend fun startTrip(tariff: Tariff2, initialPrice: Money?): ActiveTrip
}
