/*
 * Opened when the update notification is tapped. It reads a settings intent and an app launch
 * intent from its extras, starts activities and then finishes at once. As task root it builds a
 * back stack under settings, and otherwise it opens settings on top of the existing task.
 * createIntent packs both intents under the extra keys read here.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle

class UpdateNotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("DEPRECATION")
        val settingsIntent = intent.getParcelableExtra<Intent>(EXTRA_SETTINGS_INTENT)
        // SINGLE_TOP with CLEAR_TOP reuses a settings screen already in the task and drops the
        // activities above it, rather than stacking a second copy.
        settingsIntent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        settingsIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        @Suppress("DEPRECATION")
        val launchIntent = intent.getParcelableExtra<Intent>(EXTRA_LAUNCH_INTENT)
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // isTaskRoot is true when no app activity sits beneath this one, so the launch intent must
        // supply the screen that Back returns to.
        if (isTaskRoot) starOverAppActivity(settingsIntent, launchIntent) else starOverStack(settingsIntent)

        finish()
    }

    private fun starOverStack(settingsIntent: Intent?) {
        startActivity(settingsIntent)
    }

    private fun starOverAppActivity(settingsIntent: Intent?, launchIntent: Intent?) {
        val builder = TaskStackBuilder.create(this)

        // The launch intent is added first so it sits beneath settings, and Back from settings
        // lands in the app.
        builder.addNextIntent(launchIntent)
        builder.addNextIntent(settingsIntent)

        startActivities(builder.intents)
    }

    companion object {
        private const val EXTRA_SETTINGS_INTENT = "EXTRA_SETTINGS_INTENT"
        private const val EXTRA_LAUNCH_INTENT = "EXTRA_LAUNCH_INTENT"

        fun createIntent(context: Context, settingsIntent: Intent, launchIntent: Intent): Intent {
            return Intent(context, UpdateNotificationActivity::class.java).apply {
                putExtra(EXTRA_SETTINGS_INTENT, settingsIntent)
                putExtra(EXTRA_LAUNCH_INTENT, launchIntent)
            }
        }
    }
}
