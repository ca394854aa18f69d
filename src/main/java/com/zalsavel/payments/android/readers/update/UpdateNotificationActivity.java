/*
 * A trampoline activity that forwards to a settings screen and then finishes at once. Launcher
 * packs the settings and launch intents as extras. onCreate reads them back and, when this
 * activity is the task's root, starts both so that the launch activity sits under settings;
 * otherwise it starts settings alone on the current stack.
 */
package com.zalsavel.payments.android.readers.update;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UpdateNotificationActivity extends Activity {
	public static final Launcher FACTORY = new Launcher(null);

	public static final class Launcher {
		private Launcher() {
		}

		public Launcher(DefaultConstructorMarker marker) {
			this();
		}

		public final Intent createIntent(Context context, Intent settingsIntent, Intent launchIntent) {
			Intent intent = new Intent(context, UpdateNotificationActivity.class);
			intent.putExtra("EXTRA_SETTINGS_INTENT", settingsIntent);
			intent.putExtra("EXTRA_LAUNCH_INTENT", launchIntent);
			return intent;
		}
	}

	@Override // android.app.Activity
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// SINGLE_TOP with CLEAR_TOP lets an existing settings instance be reused and removes the
		// activities above it instead of stacking a second copy.
		Intent settingsIntent = getIntent().getParcelableExtra("EXTRA_SETTINGS_INTENT");
		if (settingsIntent != null) {
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		if (settingsIntent != null) {
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		Intent launchIntent = getIntent().getParcelableExtra("EXTRA_LAUNCH_INTENT");
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// As task root there is nothing below this activity, so the launch intent is added first
		// and settings on top, giving back navigation a place to return to.
		if (isTaskRoot()) {
			TaskStackBuilder builder = TaskStackBuilder.create(this);
			builder.addNextIntent(launchIntent);
			builder.addNextIntent(settingsIntent);
			startActivities(builder.getIntents());
		} else {
			startActivity(settingsIntent);
		}
		// Finishing right away keeps this activity out of the back stack.
		finish();
	}
}
