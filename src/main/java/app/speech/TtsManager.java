/*
 * Speaks trip announcements through Android text-to-speech, lazily creating one engine and sharing
 * it through a cached promise. An announcement goes from getEngine to synthesizing the text into a
 * cache temp file, then to playing that file with a MediaPlayer on the alarm stream. When no temp
 * file exists it falls back to speaking directly. Each stage is a Promise linked with thenChain.
 * The utteranceBusy flag, guarded by its own monitor, lets overriding announcements cut off
 * others, while plain fare announcements are dropped whenever an override is in progress. Starting
 * a trip runs a background thread that announces the current fare every timeoutMillis until
 * stopTrip wakes it and ends it.
 */
package app.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.cyridor.dispatch.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class TtsManager {
    /**
     * Replaced only under the instance lock, in getEngine and shutdown; null means the next
     * getEngine call builds a fresh engine.
     */
    private volatile TextToSpeech tts;
    private final Context context;
    private final String driverName;
    private final String vehicleId;
    private final CurrencyUnit currencyUnit;
    private final Locale locale;
    private final long timeoutMillis;
    /**
     * Serves both as the running flag of the trip loop and as the monitor it waits on, so stopTrip
     * can wake it early.
     */
    private final AtomicBoolean tripActive = new AtomicBoolean(false);
    /**
     * Only overriding requests set this to true, since each claim stores the request's own
     * override flag; completion, error and finishPlayer clear it.
     */
    private final AtomicBoolean utteranceBusy = new AtomicBoolean(false);
    private volatile Thread speechThread;
    /**
     * Shared synthesis target and also the lock that keeps one synthesis write apart from player
     * setup. It is null when creation failed.
     */
    private final File tempFile;
    private MediaPlayer player;
    private Promise<Boolean> playerResult;
    /**
     * Becomes false through getEngine calls made without disable, and true again through shutdown
     * or disable; isBusy reports its inverse.
     */
    private volatile boolean idle = true;
    /**
     * Cached so that every getEngine call made while one engine exists shares that engine's
     * initialisation outcome, even while it is still pending.
     */
    private Promise<TextToSpeech> enginePromise;

    private void startTrip(final FareSource source) {
        // The check and the set happen under one lock, so two concurrent starts spawn only one
        // announcing thread.
        synchronized (tripActive) {
            if (tripActive.get() == true) {
                Logger.getLogger("TTSManager").warning("Attempt to start a trip, but a trip is already in progress");
                return;
            } else {
                tripActive.set(true);
            }
        }

        speechThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    synchronized (tripActive) {
                        try {
                            // Returns after timeoutMillis or sooner on notifyAll from stopTrip;
                            // the flag check below tells the two apart.
                            tripActive.wait(timeoutMillis);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop.
                            return;
                        }

                        if (tripActive.get() == false) {
                            return;
                        }
                    }

                    // Runs outside the lock, so stopTrip is never blocked by a slow fare lookup or
                    // announcement.
                    Fare fare = source.getFare();
                    if (fare != null) {
                        announceFare(fare);
                    }
                }
            }
        });

        speechThread.setName("TTSManager");
        speechThread.start();
    }

    private void stopTrip() {
        // With no live thread there is nothing to stop, and the flag is left untouched.
        if (speechThread == null || !speechThread.isAlive()) {
            return;
        }

        synchronized (tripActive) {
            tripActive.set(false);
            tripActive.notifyAll();
        }

        try {
            // Waits until the loop exits, so no further getFare call happens once stopTrip
            // returns.
            speechThread.join();
        } catch (InterruptedException e) { }
        speechThread = null;
    }

    public TtsManager(Context context, Locale locale, String driverName, String vehicleId, CurrencyUnit currencyUnit, long timeoutMillis) {
        this.context = context;
        this.locale = locale;
        this.driverName = driverName;
        this.vehicleId = vehicleId;
        this.currencyUnit = currencyUnit;
        this.timeoutMillis = timeoutMillis;

        File f;
        try {
            // Created in the app cache directory and marked for deletion on exit. On IOException
            // tempFile stays null and speakWithEngine speaks directly instead of going through
            // files.
            f = File.createTempFile("synth", ".raw", context.getCacheDir());
            f.deleteOnExit();
        } catch (IOException ex) {
            f = null;
            ex.printStackTrace();
        }
        tempFile = f;
    }

    /**
     * Reached only from playFile, which speakWithEngine calls only when tempFile is non-null, so
     * locking on tempFile is sound. The result fails when the engine is unavailable or when a
     * non-overriding request meets a busy override.
     */
    private Promise<File> synthesize(final String toSpeak, final String callPromiseID, final boolean overrideUtterance, boolean disable) {
        return getEngine(disable).thenChain(new Promise.Transform<TextToSpeech, Promise<File>>() {
            @Override
            public Maybe<Promise<File>> map(boolean success, TextToSpeech input) {
                if (!success || input == null) {
                    return Maybe.empty();
                }

                final Promise<File> promise = new Promise<>();

                synchronized (utteranceBusy) {
                    if (utteranceBusy.get() && !overrideUtterance) {
                        return Maybe.empty();
                    } else {
                        utteranceBusy.set(overrideUtterance);
                    }
                }

                synchronized (tempFile) {
                    // Cancels whatever the engine was doing before the shared file is written
                    // again.
                    input.stop();

                    input.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            synchronized (utteranceBusy) {
                                utteranceBusy.set(false);
                            }
                            // Stopping earlier work fires callbacks for other utterance IDs; only
                            // this request's ID settles its promise.
                            if (utteranceId.equals(callPromiseID)) {
                                promise.resolve(tempFile);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            synchronized (utteranceBusy) {
                                utteranceBusy.set(false);
                            }
                            if (utteranceId.equals(callPromiseID)) {
                                promise.fail();
                            }
                        }

                        @Override
                        public void onStop(String utteranceId, boolean interrupted) {
                            super.onStop(utteranceId, interrupted);
                            if (utteranceId.equals(callPromiseID)) {
                                promise.fail();
                            }
                        }
                    });
                    Locale locale;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The app's current configuration locale replaces the language chosen at
                        // engine creation for every synthesis.
                        locale = context.getResources().getConfiguration().getLocales().get(0);
                    } else {
                        //noinspection deprecation
                        locale = context.getResources().getConfiguration().locale;
                    }
                    input.setLanguage(locale);
                    input.synthesizeToFile(toSpeak, new Bundle(), tempFile, callPromiseID);
                }

                return Maybe.of(promise);
            }
        });
    }

    /**
     * Claims the busy flag and replaces any previous player. When a non-overriding request meets a
     * busy override, result resolves false and no player is made.
     */
    private MediaPlayer startPlayer(boolean overrideUtterance, Promise<Boolean> result) {
        synchronized (utteranceBusy) {
            if (utteranceBusy.get() && !overrideUtterance) {
                result.resolve(false);
                return null;
            }

            utteranceBusy.set(overrideUtterance);

            if (player != null) {
                try {
                    // Stop and release may throw when the old player is already released or in the
                    // wrong state, so those errors are ignored.
                    player.stop();
                } catch (IllegalStateException ignored) { }

                try {
                    player.release();
                } catch (IllegalStateException ignored) { }
                // Tells whoever waited on the replaced playback that it was cut off.
                if (playerResult != null && playerResult.isPending()) {
                    playerResult.resolve(false);
                }
            }

            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);

            playerResult = result;
            return player;
        }
    }

    /**
     * Completion passes true here and shutdown passes false; the pending result receives that
     * value.
     */
    private void finishPlayer(boolean result) {
        synchronized (utteranceBusy) {
            utteranceBusy.set(false);

            if (player != null) {
                try {
                    player.stop();
                } catch (IllegalStateException ignored) { }

                try {
                    player.release();
                } catch (IllegalStateException ignored) { }
            }

            if (playerResult != null && playerResult.isPending()) {
                playerResult.resolve(result);
            }
        }
    }

    /**
     * Utterance IDs are the current time in milliseconds, used to match engine callbacks to
     * requests.
     */
    private static synchronized String timestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * A failed synthesis becomes a promise resolved false rather than a failure, so callers always
     * get a Boolean outcome.
     */
    private Promise<Boolean> playFile(final String str, final String callPromiseID, final boolean overrideUtterance, boolean disable) {
        return synthesize(str, callPromiseID, overrideUtterance, disable).thenChain(new Promise.Transform<File, Promise<Boolean>>() {
            @Override
            public Maybe<Promise<Boolean>> map(boolean success, final File input) {
                final Promise<Boolean> promise = new Promise<>();

                if (!success) {
                    promise.resolve(false);
                    return Maybe.of(promise);
                }

                MediaPlayer mp = startPlayer(overrideUtterance, promise);
                if (mp == null) {
                    return Maybe.of(promise);
                }

                synchronized (tempFile) {
                    try {
                        mp.setDataSource(context, Uri.fromFile(input));
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                finishPlayer(true);
                            }
                        });
                        // prepare is synchronous, so start follows only once the file is loaded.
                        // The result resolves later through onCompletion and finishPlayer(true).
                        mp.prepare();
                        mp.start();
                    } catch (IOException ex) {
                        synchronized (utteranceBusy) {
                            // Clears the flag only if no newer request has replaced this player,
                            // so a later override keeps its claim.
                            if (player == mp) {
                                utteranceBusy.set(false);
                            }
                        }
                        promise.resolve(false);
                    }
                }

                return Maybe.of(promise);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private Promise<Boolean> speak(String str, boolean override, String callPromiseID) {
        // Plain requests never override, so they are dropped while an overriding announcement
        // holds the flag.
        return speakOrDefer(str, override, callPromiseID,false);
    }

    private Promise<Boolean> speakOrDefer(final String str, final boolean override, final String callPromiseID, boolean overrideUtterance) {
        // disable false here, so every announcement routed through it marks the manager as not
        // idle.
        return speakWithEngine(str, override, callPromiseID, overrideUtterance, false);
    }

    @SuppressWarnings("deprecation")
    private Promise<Boolean> speakWithEngine(final String str, final boolean override, final String callPromiseID, final boolean overrideUtterance, final boolean disable) {
        // An engine failure resolves false instead of failing, so onSuccess callbacks still run
        // and see false.
        return getEngine(disable).thenChain(new Promise.Transform<TextToSpeech, Promise<Boolean>>() {
            @Override
            public Maybe<Promise<Boolean>> map(boolean success, TextToSpeech input) {
                if (!success) {
                    return Maybe.of(new Promise<>(false));
                }

                if (tempFile != null) {
                    return Maybe.of(playFile(str, callPromiseID, overrideUtterance, disable));
                } else {
                    // Without a temp file the speak call is fire and forget: true is reported at
                    // once, before any audio finishes, and override picks flush over queueing.
                    input.speak(str, override ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, callPromiseID);
                    return Maybe.of(new Promise<>(true));
                }
            }
        });
    }

    /**
     * Stops the trip loop first, then resolves any waiting playback with false and shuts the
     * engine down. Nulling tts lets a later getEngine build a new engine.
     */
    public void shutdown() {
        idle = true;
        stopTrip();
        synchronized (this) {
            finishPlayer(false);
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
        }
    }

    /**
     * disable is true only for the farewell speech in disable(), so that speech leaves idle set.
     * When an engine already exists its cached promise is returned, possibly still pending.
     */
    public synchronized Promise<TextToSpeech> getEngine(boolean disable) {
        if (!disable) {
            idle = false;
        }

        if (tts != null) {
            return enginePromise;
        }

        final Promise<TextToSpeech> promise = new Promise<>();
        enginePromise = promise;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    promise.fail();
                    return;
                }

                // Non-negative isLanguageAvailable results mean the language is supported; the
                // language is applied again once initialisation has finished.
                if (tts.isLanguageAvailable(locale) >= 0) {
                    tts.setLanguage(locale);
                }
                promise.resolve(tts);
            }
        });
        // Speech rate 0.7 is slower than the normal rate of 1.0.
        tts.setSpeechRate(0.7f);
        if (tts.isLanguageAvailable(locale) >= 0) {
            tts.setLanguage(locale);
        }

        return promise;
    }

    public boolean isBusy() {
        return !idle;
    }

    public Promise<Boolean> disable() {
        idle = true;
        // Speaks the farewell as an override, and only shuts down when playback completed with
        // true.
        return speakWithEngine(context.getString(R.string.tts_disable), true, timestamp(), true, true).onSuccess(new Promise.Callback<Boolean>() {
            @Override
            public void accept(Boolean input) {
                if (input) {
                    shutdown();
                }
            }
        });
    }

    public Promise<Boolean> announceFare(final Fare fare) {
        String str = String.format(context.getString(R.string.tts_trip_fare), fare.formatFare(currencyUnit, context));
        // asBoolean reports only whether the chain succeeded, so a speak promise resolved with
        // false still yields true here.
        return speak(str, false, timestamp()).asBoolean();
    }

    public Promise<Boolean> reenable(final FareSource source) {
        // The fare loop restarts only when the re-enable message completed with true.
        return speakOrDefer(context.getString(R.string.tts_reenable), true, timestamp(), true).onSuccess(new Promise.Callback<Boolean>() {
            @Override
            public void accept(Boolean success) {
                if (success) {
                    startTrip(source);
                }
            }
        });
    }

    public Promise<Boolean> announceTripEnd(Fare fare) {
        String str = String.format(
                context.getString(R.string.tts_trip_end),
                fare.formatFare(currencyUnit, context),
                driverName,
                vehicleId
        );

        // Overrides any current speech but leaves the periodic fare loop running; only shutdown,
        // through stopTrip, ends it.
        return speakOrDefer(str, true, timestamp(), true);
    }

    public Promise<Boolean> announceTripStart(Fare fare, final FareSource source) {
        String str = String.format(
                context.getString(R.string.tts_trip_start),
                driverName,
                vehicleId,
                fare.formatFare(currencyUnit, context)
        );

        // The periodic fare loop starts only after the opening announcement completed with true;
        // startTrip ignores the call if a trip is already active.
        return speakOrDefer(str, true, timestamp(), true).onSuccess(new Promise.Callback<Boolean>() {
            @Override
            public void accept(Boolean success) {
                if (success) {
                    startTrip(source);
                }
            }
        });
    }
}
