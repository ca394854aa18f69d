/*
 * Loads sound clips when constructed. The ringtone is prepared synchronously on the ring stream
 * and wrapped in a Repeater. The pop, tick and alarm clips are created from raw resources, with
 * retries that block the constructing thread.
 */
package app.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

public class SoundPlayer {

	DriverApp app;

	MediaPlayer popSound = null;
	MediaPlayer tickSound = null;
	MediaPlayer alarmSound = null;

	Repeater repeater = null;
	/**
	 * Handler() binds to the Looper of the thread that constructs SoundPlayer, and replayTask
	 * posts to it.
	 */
	Handler handler = new Handler();

	public class Repeater {
		MediaPlayer player;

		long maxDuration = 20000;

		long repeatInterval = 5000;

		long startDelay = 1000;

		/**
		 * Once posted, it reposts itself every 5000 ms and restarts the player only when it has
		 * stopped; with a null player it just keeps rescheduling.
		 */
		Runnable replayTask = new Runnable() {
			@Override
			public void run() {
				if (player != null && !player.isPlaying()) {
					player.start();
				}
				handler.postDelayed(this, 5000);
			}
		};

		public Repeater(MediaPlayer player) {
			this.player = player;
		}
	}

	public SoundPlayer(DriverApp app_) {
		this.app = app_;
		MediaPlayer ringtonePlayer;
		Uri def = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringtone);

		ringtonePlayer = new MediaPlayer();
		try {
			ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
			ringtonePlayer.setDataSource(app, def);
			ringtonePlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load leaves a null player for the Repeater, and replayTask checks for null.
			ringtonePlayer = null;
		}

		repeater = new Repeater(ringtonePlayer);

		int attempts = 0;
		// Pre-increment with < 10 allows at most nine create attempts, 10 ms apart, so the field
		// can still end up null.
		while (popSound == null && ++attempts < 10) {
			this.popSound = MediaPlayer.create(app, R.raw.pop);
			if (this.popSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					
				}
			}
		}

		attempts = 0;
		while (tickSound == null && ++attempts < 10) {
			this.tickSound = MediaPlayer.create(app, R.raw.tick);
			if (this.tickSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					
				}
			}
		}

		attempts = 0;
		while (alarmSound == null && ++attempts < 10) {
			this.alarmSound = MediaPlayer.create(app, R.raw.alarm);
			if (alarmSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					
				}
			} else {
				this.alarmSound.setVolume(1.0f, 1.0f);
			}
		}

	}

	/**
	 * Does nothing if every pop creation attempt failed.
	 */
	public void playPop() {
		if (popSound != null) {
			popSound.start();
		}

	}
}
