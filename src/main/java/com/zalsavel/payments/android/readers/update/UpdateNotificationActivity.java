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

		public final Intent createIntent(Context context, Intent intent, Intent intent2) {
			Intent intent3 = new Intent(context, UpdateNotificationActivity.class);
			intent3.putExtra("EXTRA_SETTINGS_INTENT", intent);
			intent3.putExtra("EXTRA_LAUNCH_INTENT", intent2);
			return intent3;
		}
	}

	@Override // android.app.Activity
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The settings intent gets FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP, so an
		// existing instance is reused and activities above it are cleared. The launch intent gets
		// only SINGLE_TOP.
		Intent intent = (Intent) getIntent().getParcelableExtra("EXTRA_SETTINGS_INTENT");
		if (intent != null) {
			intent.addFlags(536870912);
		}
		if (intent != null) {
			intent.addFlags(67108864);
		}
		Intent intent2 = (Intent) getIntent().getParcelableExtra("EXTRA_LAUNCH_INTENT");
		if (intent2 != null) {
			intent2.addFlags(536870912);
		}
		// As task root, the launch intent is stacked beneath settings so that back from settings
		// lands on it. Otherwise only settings is started.
		if (isTaskRoot()) {
			TaskStackBuilder builder = TaskStackBuilder.create(this);
			builder.addNextIntent(intent2);
			builder.addNextIntent(intent);
			startActivities(builder.getIntents());
		} else {
			startActivity(intent);
		}
		finish();
	}
}
