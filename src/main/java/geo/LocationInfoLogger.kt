package geo

import app.logging3.Logger

/**
 * Logger of the location info, created on first use and shared under one tag.
 */
val Logger.Companion.locationInfo: Logger by lazy { Logger.getLogger("LocationInfo") }
