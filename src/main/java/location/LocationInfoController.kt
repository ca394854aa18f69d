package location

import com.torlatro.sdk.core.os.LocationInfo

/**
 * A [LocationInfo] whose location updates run only between [start] and [stop]; the card reader
 * feature starts it while the feature is in use.
 */
interface LocationInfoController : LocationInfo {
    fun start()
    fun stop()
}
