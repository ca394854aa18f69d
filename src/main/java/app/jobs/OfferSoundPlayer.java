/*
 * Plays alert sounds for job offers. The constructor prepares a ring-stream player for the offer
 * alert and three short sounds, then hands the alert player to OfferSoundController. While an
 * offer is set, the controller's poll restarts the alert if it has stopped and reschedules itself
 * every 5 s, or every 1 s once under 20 s remain, until the offer expires by server time or is
 * cleared. putStatus adds the alert's playing state and the current offer id to a status map.
 */
package app.jobs;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import app.joboffer.JobOffer;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.HashMap;

public class OfferSoundPlayer {
	DriverApp app;
	Handler handler= new Handler();
	OfferSoundController offerController= null;
	MediaPlayer positiveSound= null;
	MediaPlayer negativeSound= null;
	MediaPlayer newOfferSound= null;

	public OfferSoundPlayer(DriverApp app) {
		this.app= app;

		MediaPlayer player= new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_RING);
			player.setDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/2131886104"));
			player.prepare();

		} catch (Exception e) {
			e.printStackTrace();
			// With no alert player the controller never polls, and putStatus leaves out
			// sound_playing.
			player= null;
		}

		offerController= new OfferSoundController(player);
		
		int attempts= 0;
		
		// MediaPlayer.create returns null on failure, so each sound gets up to nine tries 10 ms
		// apart: the pre-increment lets attempts 1 to 9 pass and stops at 10. A sound still null
		// afterwards is skipped silently by its play method.
		while ((this.positiveSound == null) && (++attempts < 10)) {			
			this.positiveSound= MediaPlayer.create(app, R.raw.positive);
			if (this.positiveSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
		
		attempts= 0;

		while ((this.negativeSound == null) && (++attempts < 10)) {			
			this.negativeSound= MediaPlayer.create(app, R.raw.negative);
			if (this.negativeSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
		
		attempts= 0;

		while ((this.newOfferSound == null) && (++attempts < 10)) {			
			this.newOfferSound= MediaPlayer.create(app, R.raw.new_offer);
			if (this.newOfferSound == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
			else {				
				this.newOfferSound.setVolume(1, 1); // Full volume for new offers
			}
		}
	}
	
	public void putStatus(HashMap<String, String> response_data) {
		this.offerController.putStatus(response_data);
	}

	public void playNewOffer() {
		if(null != this.newOfferSound) {
			this.newOfferSound.start();
		}
	}
	
	public void startOffer(JobOffer offer) {
		this.offerController.setOffer(offer);
	}
	
	public void playNegative() {
		if (this.negativeSound != null) {
			this.negativeSound.start();
		}
	}
	
	public void playPositive() {
		if (this.positiveSound != null) {
			this.positiveSound.start();
		}
	}

	public void clearOffer() {
		this.offerController.clearOffer();
	}

	public void removeOffer(JobOffer offer) {
		this.offerController.removeOffer(offer);
	}

	public class OfferSoundController {
		MediaPlayer player;
		long nearThresholdMs= 20000; // assume near to expire under 20 seconds
		long slowIntervalMs= 5000;
		long fastIntervalMs= 1000;

		JobOffer offer= null;
		
		Runnable pollTask= new Runnable() {
			public void run() {
				long interval= 0;
				
				if (OfferSoundController.this.player != null) {
					if (OfferSoundController.this.offer != null) {
						// Remaining time in ms: an offer 15000 ms from expiry is under the 20000
						// ms threshold and is polled every 1000 ms.
						long lifetime= OfferSoundController.this.offer.expires - SessionManager.serverTimeMillis();
						
						if (lifetime > 0) {
							if (!OfferSoundController.this.player.isPlaying()) {
								OfferSoundController.this.player.start();
							}
							
							if (lifetime < OfferSoundController.this.nearThresholdMs) {
								interval= OfferSoundController.this.fastIntervalMs;
							}
							else {
								interval= OfferSoundController.this.slowIntervalMs;
							}
						}
					}
				}
				
				if (interval > 0) {
					OfferSoundPlayer.this.handler.postDelayed(this, interval);
				}
				else {
					// interval == 0, stop polling
					OfferSoundController.this.offer= null;
				}
			}
		};

		public OfferSoundController(MediaPlayer player) {
			this.player= player;
		}

		void putStatus(HashMap<String, String> response_data) {
			if (this.player != null) {
				response_data.put("sound_playing", Boolean.toString(this.player.isPlaying()));
			}
			
			if (this.offer != null) {
				response_data.put("sound_offer_id", Long.toString(this.offer.offerId));				
			}
		}
		
		public void setOffer(JobOffer offer) {
			// Removing before posting keeps a single poll chain running; a null offer schedules
			// nothing, and any running chain stops itself on its next run.
			this.offer= offer;
	
			if (this.offer != null) {
				if (this.player != null) {
					// restart pipeline:
					OfferSoundPlayer.this.handler.removeCallbacks(this.pollTask);
					OfferSoundPlayer.this.handler.post(this.pollTask);
				}
			} 
		}
		
		public void clearOffer() {
			this.offer= null;			
			if (this.player != null) {
				OfferSoundPlayer.this.handler.removeCallbacks(this.pollTask);
			}
		}
		
		public void removeOffer(JobOffer offer) {
			if ((this.offer != null) && (offer != null)) {
				// Only the offer currently sounding is cleared, matched by id, so removing any
				// other offer leaves the alert running.
				if (offer.offerId == this.offer.offerId) {
					clearOffer();
				}
			}
		}
	}
}
