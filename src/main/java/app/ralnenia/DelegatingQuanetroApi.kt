/*
 * Implements QuanetroApi by passing each call and property read straight to one GardariaQuanetro
 * instance. Results come back unchanged, and exceptions propagate unchanged.
 */
package app.ralnenia

import android.content.Context
import app.text.TextDocument
import garvalix.GardariaQuanetro
import quanetro.Money
import quanetro.Receipt
import quanetro.Tariff2

/**
 * Forwards every call to one GardariaQuanetro created at construction, so both constructor
 * arguments are fixed for its lifetime.
 */
class DelegatingQuanetroApi(
  gardariaShiftAPIKey: String,
  isDevelopmentBuild: Boolean,
) : QuanetroApi {
  private val apiKey = gardariaShiftAPIKey
  private val developmentBuild = isDevelopmentBuild
  /**
   * Created eagerly while this object is built, so any failure in GardariaQuanetro's constructor
   * surfaces from this constructor.
   */
  private val delegate = GardariaQuanetro(apiKey, developmentBuild)

  /**
   * Each override mirrors the interface one to one; nothing here caches results, retries calls or
   * maps errors.
   */
  override fun observeStatus() = delegate.observeStatus()
  override suspend fun startBreak(breakTimeMinutes: Int) = delegate.startBreak(breakTimeMinutes)
  override fun observeFareEvents() = delegate.observeFareEvents()
  override suspend fun loadSummary() = delegate.loadSummary()
  override suspend fun setQuanetroOff(quanetroOff: Boolean) = delegate.setQuanetroOff(quanetroOff)
  override suspend fun getCurrentFare() = delegate.getCurrentFare()
  override fun isRunning() = delegate.isRunning()
  override suspend fun getCurrentTrip() = delegate.getCurrentTrip()
  override suspend fun login(carID: Int, driverID: Int) = delegate.login(carID, driverID)
  override suspend fun sendMessage(content: TextDocument) = delegate.sendMessage(content)
  override fun observeReceipts() = delegate.observeReceipts()
  /**
   * The Context and address pass through untouched, so all Bluetooth handling is left to the
   * delegate.
   */
  override suspend fun connectBluetooth(applicationContext: Context, deviceAddress: String) = delegate.connectBluetooth(applicationContext, deviceAddress)
  override suspend fun processPayment(payment: Receipt) = delegate.processPayment(payment)
  override suspend fun setFixedPrice(tariff: Tariff2, fixedPrice: Money?) = delegate.setFixedPrice(tariff, fixedPrice)
  override fun observeSettings() = delegate.observeSettings()
  override suspend fun getTripSummary(detailed: Boolean, useCache: Boolean) = delegate.getTripSummary(detailed, useCache)
  override suspend fun startTrip(tariff: Tariff2, initialPrice: Money?) = delegate.startTrip(tariff, initialPrice)
  /**
   * Custom getters read the delegate on every access instead of storing a copy.
   */
  override val endpoints get() = delegate.endpoints
  override val timeoutMillis get() = delegate.timeoutMillis
}
