/*
 * Returns Calendars in the user's time zone and US locale, tracking user config changes on the
 * given loop; a missing config or zone id means the device default zone.
 */
package app.cardpayment

import com.torlatro.android.entities.UserConfig
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

internal class CalendarProvider(profile: Observable<UserConfig?>, loop: EventsLoop) : () -> Calendar {

    @Volatile
    private var timeZone: TimeZone = TimeZone.getDefault()

    private val userConfigListener = object : Observer<UserConfig?> {
        override fun onChanged(state: UserConfig?) {
            // An id that TimeZone.getTimeZone does not recognise yields GMT, not the default.
            timeZone = (state?.userInfo?.timeZoneId?.id?.let(TimeZone::getTimeZone) ?: TimeZone.getDefault())
        }
    }

    init {
        profile.observe(userConfigListener, loop)
    }

    override fun invoke() = Calendar.getInstance(timeZone, Locale.US)

}
