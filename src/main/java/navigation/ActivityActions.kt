package navigation

import android.app.Activity
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.ui.TorlatroActivity

/**
 * Action of this activity if it is a TorlatroActivity, else null
 */
fun Activity.action(): Action? =
    when (this) {
        is TorlatroActivity -> F()
        else -> null
    }

/**
 * Action of [activity] if it is a TorlatroActivity, else null
 */
fun actionOf(activity: Activity): Action? = activity.action()
