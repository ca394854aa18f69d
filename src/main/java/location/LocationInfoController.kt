package location

import com.torlatro.sdk.core.os.LocationInfo

/**
 * A location source that the card reader features start while they run and stop afterwards.
 */
interface LocationInfoController : LocationInfo {
    fun start()

    fun stop()
}
