package app.session2

import app.service.PrinterService
import app.service.ShiftService
import app.service.StatusService
import app.service.TripService

/**
 * These are the four services built by QuanetroCore.init, all over one quanetro API.
 */
class QuanetroComponents(
	val shift: ShiftService,
	val trip: TripService,
	val printer: PrinterService,
	val vehicle: StatusService,
)
