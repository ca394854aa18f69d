/*
 * Builds and tears down one session. init records the logger, vendor and printer channel, connects
 * the channel, then builds the API over that channel and a shift gateway, and builds the shift,
 * trip, printer and status services, all sharing one coroutine scope. On an Exception it resets
 * and rethrows. resetQuanetro clears the API state, cancels the scope's job, stops the channel,
 * waits for the job, then swaps in a fresh scope. Services built earlier keep the old, cancelled
 * scope, so init must run again after a reset.
 */
package app.session2

import api.ApiException
import app.logging2.LoggerHolder
import app.service.PrinterService
import app.service.SetupController
import app.service.ShiftService
import app.service.StatusService
import app.service.TripService
import gardaria.printer.PrinterChannel
import gardaria.quanetro.GardariaHTTPClient
import gardaria.quanetro.GardariaShiftAPI
import gardaria.quanetro.GardariaQuanetroAPI
import gardaria.quanetro.PrinterPort
import gardaria.quanetro.QuanetroGateway
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

class QuanetroCore {
	var quanetro: GardariaQuanetroAPI? = null
		private set
	var components: QuanetroComponents? = null
		private set
	
	private var gardariaService: QuanetroComponent? = null
	
	private var vendor: QuanetroVendor? = null
	private var gardariaBridge: PrinterPort? = null
	private var printerChannel: PrinterChannel? = null
	
	/**
	 * A SupervisorJob keeps one failed child from cancelling its siblings, and the handler logs
	 * any uncaught coroutine exception.
	 */
	var scope: CoroutineScope = SupervisorJob().plus(Dispatchers.IO).let { context ->
		context + InitScopeExceptionHandler()
	}.let { CoroutineScope(it) }
		private set
	
	/**
	 * Cancelling first stops new work, stopping the channel ends its traffic, and join waits for
	 * cancelled children before the scope is replaced.
	 */
	private suspend fun resetQuanetroSessionScope() {
		scope.coroutineContext.job.cancel()
		printerChannel?.stop()
		scope.coroutineContext.job.join()
		
		scope = SupervisorJob().plus(Dispatchers.IO).let { context ->
			context + ResetScopeExceptionHandler()
		}.let { CoroutineScope(it) }
	}
	
	suspend fun init(dependencies: SessionContext, quanetroClient: PrinterChannel) {
		// Create quanetro api
		LoggerHolder.logger = dependencies.logger
		vendor = dependencies.session
		val api = GardariaHTTPClient()
		// This is stored before connect() so that a reset after a failed connect still stops the
		// channel.
		printerChannel = quanetroClient
		try {
			quanetroClient.connect()
			
			// Init quanetro
			val config = dependencies.config
			val gateway = GardariaShiftAPI(api, dependencies.network)
			// The API is initialised before any service, because each service takes it as a
			// constructor argument.
			val quanetroApi = GardariaQuanetroAPI(config, quanetroClient, gateway, scope).also { it.init() }
			quanetro = quanetroApi
			
			// Init shift service
			val shift = ShiftService(quanetroApi, scope).also { it.init() }
			// TripService takes the already initialised ShiftService, so shift must be built
			// first.
			val trip = TripService(quanetroApi, shift, scope).also { it.init() }
			val printer = PrinterService(quanetroApi)
			val vehicle = StatusService(quanetroApi)
			components = QuanetroComponents(shift, trip, printer, vehicle)
			
			val bridge = QuanetroGateway(quanetroClient)
			gardariaBridge = bridge
			
			// A SetupController is only created for Gardaria sessions. Otherwise gardariaService
			// stays null.
			if (vendor == QuanetroVendor.Gardaria) {
				val service = SetupController(
					bridge,
					quanetroApi,
					shift,
					scope
				)
				gardariaService = QuanetroComponent(service, quanetroClient)
			}
		} catch (exc: ApiException) {
			println("Exception[${exc.message}]: ${exc.stackTraceToString()}")
			resetQuanetro()
			throw exc
		} catch (exc: Exception) {
			println("Exception[${exc.message}]: ${exc.stackTraceToString()}")
			resetQuanetro()
			throw exc
		}
	}
	
	suspend fun resetQuanetro() {
		// quanetro is null if init failed before the API was built. The scope reset still runs.
		quanetro?.resetState()
		resetQuanetroSessionScope()
	}
	
	/**
	 * It is used for each scope built after a reset, while InitScopeExceptionHandler is used for
	 * the first scope.
	 */
	private class ResetScopeExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
		override fun handleException(context: CoroutineContext, exception: Throwable) {
			println("QuanetroSessionScope Exception: ${exception.message}\n${exception.stackTraceToString()}")
		}
	}
	
	private class InitScopeExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
		override fun handleException(context: CoroutineContext, exception: Throwable) {
			println("QuanetroSessionScope Exception: ${exception.message}\n${exception.stackTraceToString()}")
		}
	}
}
