/*
 * Keeps the driver's chat state in memory and reports changes to registered MessageListeners. That
 * state is the received messages (capped at 200), reply templates, send permissions, an unseen
 * counter and the target groups. Text goes out through sendMessage to the dispatch API, and
 * sendCallback adds the server's copy to the log. Voice uploads first get a session token;
 * TokenRequestCallback and UploadCallback then upload the file and send a message carrying the
 * returned audio id. addMessage queues voice messages from other senders, and VoicePlayback
 * downloads each clip to the cache, plays it on one shared MediaPlayer and feeds amplitude and
 * state to per-message PlaybackListeners.
 */
package app.messages2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.jobs.SessionManager;

import app.dispatch3.MicroPoint;
import app.dispatch3.UserIdentity;

import app.chat.ButtonConfig;
import app.chat.ChatMessage;

import dispatch.ChatAudioApi;
import dispatch.DispatchApi;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import app.callback.ResultCallback;

import actions.ActionParser;

public class ChatManager
{

    /**
     * Created by the first VoicePlayback and reused by every later one; play resets it before each
     * clip, so a new clip replaces whatever was loaded.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the player's audio session; it stays null when RECORD_AUDIO is not granted or
     * creation throws, and playback then runs without amplitude data.
     */
    private Visualizer visualizer;

    /**
     * Holds the same objects as templates, keyed by id; addTemplate fills both and clearTemplates
     * empties both. A repeated id leaves both entries in the list but only the later one in the
     * map.
     */
    private HashMap<Integer, ButtonConfig> templatesById = new HashMap<Integer, ButtonConfig>();
    ArrayList<ButtonConfig> templates = new ArrayList<ButtonConfig>();

    /**
     * messagesById backs the duplicate check in addMessage, while messages keeps arrival order for
     * display and trimming; addMessage, its trim step and reset keep the two in step.
     */
    HashMap<Integer, ChatMessage> messagesById = new HashMap<>();
    ArrayList<ChatMessage> messages = new ArrayList<>();


    /**
     * defaultGroups is filled by the constructor; the visibility getters append extraGroups after
     * it and filter the combined list by permission.
     */
    ArrayList<ChatGroup> defaultGroups = new ArrayList<>();
    ArrayList<ChatGroup> extraGroups = new ArrayList<>();

    ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();

    /**
     * Raised by incrementUnseen and set to zero by resetUnseen; listeners get each new value as
     * UPDATED_UNSEEN_AMOUNT.
     */
    private int unseenCount = 0;

    private AudioManager audioManager;

    DriverApp app;
    DispatchApi chatService;


    /**
     * Adds to both the map and the list, so getTemplate and getTemplates see the same set.
     */
    private void addTemplate(ButtonConfig t)
    {
        templatesById.put(t.id, t);
        templates.add(t);
    }

    /**
     * Adds the three built-in groups in this order; the list is not cleared first, so a second
     * call appends them again.
     */
    public void addDefaultGroups()
    {
        defaultGroups.add(new ChatGroup(app.getString(R.string.chat_dispatch), 2));
        defaultGroups.add(new ChatGroup(app.getString(R.string.chat_driver), 1));
        defaultGroups.add(new ChatGroup(app.getString(R.string.chat_all), -1));
    }

    /**
     * The audio API and the dispatch API are built once here and live as long as the manager; the
     * dispatch API reports errors through the app's error toaster.
     */
    public ChatManager(DriverApp app)
    {
        this.app = app;
        this.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        this.fileUploader = new ChatAudioApi(app);
        this.chatService = new DispatchApi(app.getErrorToaster());
        addDefaultGroups();
    }

    /**
     * Delivers synchronously on the calling thread, in registration order. Depending on the event,
     * data is a ChatMessage, the template list or the unseen count as an Integer.
     */
    public void notifyListeners(MessageEvent event, Object data)
    {
        for(MessageListener l : listeners)
        {
            l.onMessageEvent(event, data);
        }
    }

    public void removeListener(MessageListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Clears templates and both message collections and sets the unseen count to zero. Listeners
     * hear only the unseen reset, not the removal of messages or templates; playback, permissions
     * and groups are left as they are.
     */
    public void reset()
    {
        clearTemplates();
        resetUnseen();
        messagesById.clear();
        messages.clear();
    }

    /**
     * Shared by every sendMessage call; the api string is mapped to an action, so only replies for
     * the send-message endpoint react.
     */
    ResultCallback sendCallback = new ResultCallback()
    {


        // Shows a short failure toast for failed sends and returns 0 for every api.
        @Override
        public int mapError(String api, Object token, int error)
        {
            switch (ActionParser.parse(api))
            {
                case POST_SENDMESSAGE:
                {
                    Toast.makeText(app, app.getString(R.string.Failed), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            return 0;
        }

        @Override
        public void onSuccess(String api, Object token, JsonObject2 data)
        {
            switch (ActionParser.parse(api))
            {
                case POST_SENDMESSAGE:
                {
                    // The reply may carry the stored message under "im". It is logged with
                    // playSound false, so the sender's own message appears without raising the
                    // unseen count. A malformed message is printed and skipped, but the OK toast
                    // still shows.
                    JsonObject2 m = data.optJsonObject("im");
                    if (m != null)
                    {
                        try
                        {
                            ChatMessage cm = new ChatMessage();
                            cm.readFrom(m);
                            addMessage(false, cm);
                        }
                        catch (JsonException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(app, app.getString(R.string.OK), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };


    /**
     * A group's non-zero targetId narrows the send to that one user id; with 0 the id list stays
     * null and only the group type addresses the message. The last known location, when there is
     * one, is stamped on the message before posting.
     */
    public void sendMessage(ChatMessage m, ChatGroup group)
    {
        List<Integer> uids = null;
        if(group.targetId != 0)
        {
            uids = new ArrayList<>();
            uids.add(group.targetId);
        }

        Location location = app.getLocationTracker().getLastLocation();
        if(location != null)
        {
            // MicroPoint receives longitude before latitude here.
            m.position = new MicroPoint(location.getLongitude(), location.getLatitude());
        }

        chatService.postSendMessage(m, uids, group.type, sendCallback, null);
    }


    /**
     * Used both for uploads, through TokenRequestCallback, and for the clip downloads in
     * VoicePlayback.
     */
    ChatAudioApi fileUploader;


    /**
     * Returns at once. The token callback keeps authority, path and group, uploads when a token
     * arrives, and through UploadCallback then sends a message to the group.
     */
    public void uploadVoiceMessage(String authority, String path, ChatGroup group)
    {
        app.getSessionManager().requestToken("chat", new TokenRequestCallback(this, authority, path, group));
    }

    /**
     * Only failures leave a trace, as a Crashlytics log line; a success does nothing here.
     */
    final void reportUploadResult(boolean succeeded)
    {
        if (!succeeded)
        {
            FirebaseCrashlytics.getInstance().log("Failed to upload voice message");
        }
    }

    /**
     * A listener already present is ignored, so each one is notified at most once per event.
     */
    public void addListener(MessageListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * All five start true, so every group shows until loadPermissions reads a permission object.
     */
    private boolean customAllowed = true;
    private boolean canSendDispatch = true;
    private boolean canSendDriver = true;
    private boolean canVoiceDispatch = true;
    private boolean canVoiceDriver = true;

    /**
     * Reads perms.driver from the auth object. custom must equal 1 to allow custom text. send_to
     * and voice_send_to are bitmasks where bit 2 allows dispatch and bit 1 allows drivers, and
     * voice_send_to defaults to 3 (both) when absent. For example, send_to 2 gives canSendDispatch
     * true and canSendDriver false.
     */
    public void loadPermissions(JsonObject2 auth)
    {
        // These three are reset before parsing and the send flags keep their earlier values. All
        // reads happen before any assignment, so a missing custom or send_to key throws before any
        // flag changes from that state.
        customAllowed = true;
        canVoiceDispatch = true;
        canVoiceDriver = true;
        try
        {
            int custom = auth.getJsonObject("perms").getJsonObject("driver").getInt("custom");
            int sendMask = auth.getJsonObject("perms").getJsonObject("driver").getInt("send_to");
            int voiceMask = auth.getJsonObject("perms").getJsonObject("driver").optInt("voice_send_to", 3);

            customAllowed = (custom == 1);
            canSendDispatch = ((sendMask & 2) != 0);
            canSendDriver = ((sendMask & 1) != 0);
            canVoiceDispatch = ((voiceMask & 2) != 0);
            canVoiceDriver = ((voiceMask & 1) != 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the template set from the "tmpls" array. A JsonException stops the loop and keeps
     * the templates read before the bad entry. Listeners get MESSAGE_TEMPLATES_CHANGED in that
     * case too.
     */
    public void loadTemplates(JsonObject2 auth)
    {
        clearTemplates();
        try
        {
            JsonArray ts = auth.getJsonArray("tmpls");
            ArrayList<String> errors = new ArrayList<>();
            for (int i = 0; i < ts.length(); ++i)
            {
                ButtonConfig c = new ButtonConfig();
                c.readFrom(ts.getJsonObject(i));
                addTemplate(c);
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
        }
        notifyListeners(MessageEvent.MESSAGE_TEMPLATES_CHANGED, this.templates);
    }

    /**
     * Playback of one message. Every instance shares the outer mediaPlayer and visualizer, so only
     * one can sound at a time. Normal flow is WAITING, then BUFFERING, then PLAYING, then READY.
     * play and stop lock the manager, as the queue methods do, before touching the playback.
     */
    public class VoicePlayback
    {
        /**
         * Runs pollTask while this clip plays; stop interrupts it and drops the reference.
         */
        private Thread playbackThread;
        /**
         * Written by the capture callback and read by the polling thread; it lies between 0 and 2.
         */
        private float amplitude = 0.0f;
        /**
         * Kept so abandonFocus releases exactly the listener that requestFocus registered; null
         * means no focus is held.
         */
        private AudioManager.OnAudioFocusChangeListener focusListener;
        /**
         * Called by the Visualizer with waveform data at the rate that play sets.
         */
        private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener()
        {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
            {
                try
                {
                    float total = 0.0f;
                    // Each byte's absolute value is 0 to 128, so total / (length * 128) lies
                    // between 0 and 1 and amplitude between 0 and 2. For example, a capture of all
                    // -128 bytes gives total = length * 128 and amplitude 0, while all zeros gives
                    // amplitude 2.
                    for (int i = 0; i < bytes.length; ++i)
                    {
                        total += (float)Math.abs(bytes[i]);
                    }

                    // Once stop has disabled the visualizer, a late capture no longer changes
                    // amplitude.
                    if (visualizer.getEnabled())
                    {
                        amplitude = 2*(1.0f - total / (float)(bytes.length*128));
                    }
                }
                catch (Exception e)
                {
                    // Ignored.
                }
            }
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) { }
        };

        private ChatMessage message;
        private PlaybackState state = PlaybackState.WAITING;

        public VoicePlayback(ChatMessage message)
        {
            this.message = message;
            state = PlaybackState.WAITING;
            // Only the first instance builds the shared player; later ones reuse it along with
            // whatever visualizer was made then.
            if (mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
                try
                {
                    // Gives the player its own session when it has none, so the Visualizer below
                    // attaches to this player's session rather than to session 0.
                    if (mediaPlayer.getAudioSessionId() == 0)
                    {
                        mediaPlayer.setAudioSessionId(audioManager.generateAudioSessionId());
                    }
                    // Visualizer requires RECORD_AUDIO; without it the visualizer stays null and
                    // no amplitude is captured.
                    int hasPerm = androidx.core.content.ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO);
                    if (hasPerm == PackageManager.PERMISSION_GRANTED)
                    {
                        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
                    }
                }
                catch (Throwable e)
                {
                    // Recorded but not rethrown, so the instance is still built even if the
                    // session or visualizer setup failed.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
            // About every 33 ms the loop pushes the current amplitude to this message's observers.
            // It exits when stop interrupts the sleep or when a listener throws.
            pollTask = new Runnable()
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            ArrayList<PlaybackListener> listeners = getObservers(message);
                            if (listeners != null)
                            {
                                for (PlaybackListener listener : listeners)
                                {
                                    listener.onAmplitude(amplitude);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            break;
                        }

                        try
                        {
                            Thread.sleep(33); // 30 fps.
                        }
                        catch (InterruptedException e)
                        {
                            break;
                        }
                    }
                }
            };
        }

        /**
         * Does nothing when no focus is held, and clears focusListener after releasing, so a
         * second call is a no-op.
         */
        private void abandonFocus()
        {
            if (focusListener != null)
            {
                Log.d("TEST", "Abandoning focus.");
                audioManager.abandonAudioFocus(focusListener);
                focusListener = null;
            }
        }

        /**
         * Releases any earlier request first, then asks for transient focus on the music stream.
         * Any kind of focus loss only releases the focus; playback is not paused or stopped here.
         * A refused request leaves focusListener null.
         */
        private void requestFocus()
        {
            abandonFocus();
            focusListener = new AudioManager.OnAudioFocusChangeListener()
            {
                @Override
                public void onAudioFocusChange(int i)
                {
                    switch (i)
                    {
                        case AudioManager.AUDIOFOCUS_LOSS: // Fall through.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Fall through.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        {
                            abandonFocus();
                            break;
                        }
                    }
                }
            };
            if (audioManager != null)
            {
                int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    focusListener = null;
                }
                else
                {
                    Log.d("TEST", "Got audio focus.");
                }
            }
        }

        /**
         * Notifies the message's observers only on a real change, so repeated calls with the same
         * state are silent.
         */
        private void setState(PlaybackState newState)
        {
            if (this.state != newState)
            {
                this.state = newState;
                ArrayList<PlaybackListener> listeners = getObservers(message);
                if (listeners != null)
                {
                    for (PlaybackListener listener : listeners)
                    {
                        listener.onStateChanged(state);
                    }
                }
            }
        }

        /**
         * Moves WAITING to BUFFERING and downloads the clip into the cache as <audioUuid>.aac with
         * a chat token; in any other state it does nothing, so a second download cannot start
         * while one runs. On success it plays only while still BUFFERING, so a stop during the
         * download, which returns the state to WAITING, prevents playback. Any failure calls
         * stop(true), which moves on to the next queued clip.
         */
        public synchronized void fetchAudio()
        {
            if (this.state == PlaybackState.WAITING)
            {
                setState(PlaybackState.BUFFERING);
                app.getSessionManager().requestToken("chat", new SessionManager.TokenCallback()
                {
                    @Override
                    public void onTokenReceived(String token)
                    {
                        fileUploader.downloadAudio(
                                token,
                                getCachePath(),
                                ".aac",
                                message.audioUuid,
                                new ChatAudioApi.DownloadListener()
                                {
                                    @Override
                                    public void onSuccess(String path, Object token)
                                    {
                                        if (path != null && path.length() > 0)
                                        {
                                            if (state == PlaybackState.BUFFERING)
                                            {
                                                play();
                                            }
                                        }
                                        else
                                        {
                                            stop(true);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, int extra, String descr, Object token)
                                    {
                                        stop(true);
                                    }
                                },
                                null);
                    }

                    @Override
                    public void onTokenFailed()
                    {
                        stop(true);
                    }
                });
            }

        }

        /**
         * Downloads are written here and play looks for <audioUuid>.aac here, so both depend on
         * this one path.
         */
        private String getCachePath()
        {
            return app.getCacheDir().getAbsolutePath();
        }

        public ChatMessage getMessage() { return message; }
        public PlaybackState getState() { return state; }

        private Runnable pollTask;

        /**
         * Holding the manager lock, it starts fetchAudio and returns when the cached file cannot
         * be read yet; the download's success calls play again. A clip already PLAYING is left
         * alone. Otherwise the shared player is reset, focus is requested, and the file is
         * prepared synchronously and started. The visualizer is then hooked up and the amplitude
         * poller launched.
         */
        public void play()
        {
            synchronized (ChatManager.this)
            {
                File f = new File(getCachePath(), message.audioUuid + ".aac");
                if (!f.canRead())
                {
                    fetchAudio();
                    return;
                }

                if (state != PlaybackState.PLAYING)
                {
                    // State is set before preparing, so the stop(true) in the IOException handler
                    // sees PLAYING and cleans up.
                    setState(PlaybackState.PLAYING);
                    try
                    {
                        // Reset returns the player to its idle state, where setDataSource is
                        // allowed, and drops the previous clip.
                        mediaPlayer.reset();
                        requestFocus();

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getCachePath() + "/" + message.audioUuid + ".aac");
                        // On natural completion the clip stops and the next queued one starts.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer)
                            {
                                stop(true);
                            }
                        });
                        mediaPlayer.prepare();
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.start();

                        if (visualizer != null)
                        {
                            // Waveform capture on and FFT off, at the highest rate the device
                            // allows.
                            visualizer.setDataCaptureListener(
                                    captureListener,
                                    Visualizer.getMaxCaptureRate(),
                                    true,
                                    false);
                            visualizer.setEnabled(true);
                        }

                        playbackThread = new Thread(pollTask);
                        playbackThread.start();
                    }
                    catch (IOException e)
                    {
                        stop(true);
                    }
                }
            }
        }

        /**
         * From PLAYING it releases focus, marks READY, ends the poller, disables capture and stops
         * the player if it is running. From BUFFERING it returns to WAITING, so the pending
         * download will not start playback. With nextInQueue true, either path then starts the
         * next queued clip; WAITING and READY are left untouched.
         */
        public void stop(boolean nextInQueue)
        {
            synchronized (ChatManager.this)
            {
                if(state == PlaybackState.PLAYING)
                {
                    abandonFocus();
                    // READY is set before the player is touched, so the playNext call below treats
                    // this playback as finished.
                    setState(PlaybackState.READY);
                    if (playbackThread != null)
                    {
                        playbackThread.interrupt();
                        playbackThread = null;
                    }

                    if (visualizer != null)
                    {
                        visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate(), true, false);
                        visualizer.setEnabled(false);
                    }

                    if(mediaPlayer.isPlaying())
                    {
                        mediaPlayer.stop();
                    }

                    if(nextInQueue)
                    {
                        playNext();
                    }
                }
                else if (state == PlaybackState.BUFFERING)
                {
                    setState(PlaybackState.WAITING);
                    if(nextInQueue)
                    {
                        playNext();
                    }
                }
            }
        }
    }

    /**
     * WAITING is not fetched yet or stopped while buffering, BUFFERING has a download in flight,
     * PLAYING is sounding, and READY was played and then stopped.
     */
    public enum PlaybackState
    {
        WAITING,
        BUFFERING,
        READY,
        PLAYING
    }

    /**
     * onAmplitude is called on the polling thread, not on the thread that started playback.
     */
    public interface PlaybackListener
    {
        void onAmplitude(float a);
        void onStateChanged(PlaybackState state);
    }

    /**
     * Keyed by message id, so observers follow a message across every VoicePlayback made for it.
     */
    private HashMap<Integer, ArrayList<PlaybackListener>> observers = new HashMap<>();
    /**
     * Clips waiting behind currentPlayback, started in order by playNext.
     */
    private ArrayList<VoicePlayback> playQueue = new ArrayList<VoicePlayback>();

    /**
     * The playback that playNext, stopPlayback and rewind act on; an immediate request can also
     * replace it directly.
     */
    private VoicePlayback currentPlayback = null;

    /**
     * Locks the manager, then the queue. An immediate request stops the current clip without
     * advancing the queue, reuses the current playback when it holds the same ChatMessage object,
     * and plays at once; queued clips stay queued. Any other request goes to the end of the queue.
     */
    public synchronized void enqueuePlayback(ChatMessage message, boolean immediate)
    {
        synchronized (playQueue)
        {
            // If an immediate playback is requested...
            if (immediate)
            {
                // Stop any playback that is currently in progress...
                stopPlayback(false);

                // Reuse the current playback if it is for the same message.
                if (currentPlayback == null || currentPlayback.getMessage() != message)
                {
                    currentPlayback = new VoicePlayback(message);
                }

                // Trigger the new playback.
                currentPlayback.play();
            }
            else
            {
                // Queue an optional playback. These will only start when the current one ends.
                playQueue.add(new VoicePlayback(message));
                // Starts nothing while the current clip is PLAYING or BUFFERING; that clip's
                // stop(true) starts the queue later.
                playNext();
            }
        }
    }

    /**
     * Takes the head of the queue only when there is no current clip or it is READY or WAITING.
     * For example, with A playing and B queued, nothing happens; when A completes, stop(true)
     * marks A READY and calls here, which removes B and plays it.
     */
    public synchronized void playNext()
    {
        synchronized (playQueue)
        {
            if (currentPlayback == null ||
                    currentPlayback.getState() == PlaybackState.READY ||
                    currentPlayback.getState() == PlaybackState.WAITING)
            {
                if (playQueue.size() > 0)
                {
                    currentPlayback = playQueue.remove(0);
                    currentPlayback.play();
                }
            }
        }
    }

    /**
     * Does nothing when no clip has been started yet.
     */
    public synchronized void stopPlayback(boolean nextInQueue)
    {
        synchronized (playQueue)
        {
            if (currentPlayback != null)
            {
                currentPlayback.stop(nextInQueue);
            }
        }
    }

    /**
     * Returns the stored list itself, or null when no observer is registered for that message id.
     */
    public ArrayList<PlaybackListener> getObservers(ChatMessage m)
    {
        synchronized (observers)
        {
            return observers.get(m.id);
        }
    }

    /**
     * Creates the per-message list on first use and ignores a listener already registered for that
     * message.
     */
    public void addObserver(ChatMessage m, PlaybackListener o)
    {
        synchronized (observers)
        {
            ArrayList<PlaybackListener> list = observers.get(m.id);
            if (list == null)
            {
                list = new ArrayList<PlaybackListener>();
                observers.put(m.id, list);
            }

            if (!list.contains(o))
            {
                list.add(o);
            }
        }
    }

    /**
     * Removes the listener from every message it was registered for, then drops lists left empty.
     * The ids are collected first because removing keys while iterating keySet would throw
     * ConcurrentModificationException.
     */
    public void removeObserver(PlaybackListener o)
    {
        synchronized (observers)
        {
            ArrayList<Integer> empties = new ArrayList<Integer>();
            for (Integer id : observers.keySet())
            {
                ArrayList<PlaybackListener> list = observers.get(id);
                if (list != null && list.contains(o))
                {
                    list.remove(o);
                    if (list.size() == 0)
                    {
                        empties.add(id);
                    }
                }
            }

            for (Integer id : empties)
            {
                observers.remove(id);
            }
        }
    }

    public void update(boolean playSound, ChatMessage m)
    {
        addMessage(playSound, m);
    }

    /**
     * A message whose id is already stored is ignored, so a repeated delivery causes no events,
     * count change or playback. Past 200 entries the oldest is evicted and reported as
     * MESSAGE_REMOVED before the new one is reported as MESSAGE_LOGGED. The unseen count rises
     * only when playSound is set, prio is at most 1 and messageType is not 1.
     */
    public void addMessage(boolean playSound, ChatMessage m)
    {
        if(!messagesById.containsKey(m.id))
        {
            messagesById.put(m.id, m);
            messages.add(m);
            if(messages.size() > 200)
            {
                ChatMessage em = messages.remove(0);
                messagesById.remove(em.id);
                notifyListeners(MessageEvent.MESSAGE_REMOVED, em);
            }
            if(playSound && m.prio <= 1 && m.messageType != 1)
            {
                incrementUnseen();
            }
            notifyListeners(MessageEvent.MESSAGE_LOGGED, m);

            // Without an identity myId falls back to -1, so the own-message check matches only a
            // sender of -1.
            UserIdentity auth = app.getSessionManager().getIdentity();
            int myId = (auth != null) ? auth.userId : -1;
            // A non-blank audioUuid from another sender is queued, and it plays at once if nothing
            // else is playing or buffering.
            if (myId != m.sender && m.audioUuid != null && m.audioUuid.trim().length() > 0)
            {
                enqueuePlayback(m, false);
            }
        }
    }

    public void clearTemplates()
    {
        templatesById.clear();
        templates.clear();
    }

    /**
     * Listeners receive 0 as the new count.
     */
    public void resetUnseen()
    {
        this.unseenCount =  0;
        notifyListeners(MessageEvent.UPDATED_UNSEEN_AMOUNT, 0);
    }


    public boolean isCustomAllowed()
    {
        return customAllowed;
    }

    public VoicePlayback getCurrentPlayback() { return currentPlayback; }

    public VoicePlayback getPlayback() { return currentPlayback; }

    /**
     * Same as findMessage: a linear scan from the newest end.
     */
    public ChatMessage getMessage(int messageId)
    {
        return findMessage(messageId);
    }

    public void addPlaybackListener(ChatMessage m, PlaybackListener listener)
    {
        addObserver(m, listener);
    }

    public void removePlaybackListener(PlaybackListener listener)
    {
        removeObserver(listener);
    }

    public void play(ChatMessage message, boolean immediate)
    {
        enqueuePlayback(message, immediate);
    }

    /**
     * Stops the current message; with restart it plays again from the beginning.
     */
    public synchronized void rewind(boolean restart)
    {
        VoicePlayback playback = currentPlayback;
        // Stopping with false leaves the queue untouched, so nothing else starts before the
        // restart below.
        stopPlayback(false);
        if (restart && playback != null)
        {
            // The same message reuses this playback. Its state is now READY or WAITING, so play
            // loads the file again and starts from the beginning.
            enqueuePlayback(playback.getMessage(), true);
        }
    }

    public void markAllSeen()
    {
        resetUnseen();
    }


    /**
     * Returns the live list, oldest first, so later addMessage and reset calls change what the
     * caller holds.
     */
    public ArrayList<ChatMessage> getMessages()
    {
        return messages;
    }

    /**
     * Returns null when the id is not in the log, which includes messages already evicted by the
     * 200 cap.
     */
    public ChatMessage findMessage(int messageId)
    {
        for(int i = messages.size() - 1; i >= 0; --i)
        {
            if(messages.get(i).id == messageId)
            {
                return messages.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a new list from defaultGroups then extraGroups and drops groups the text permissions
     * forbid: type 2 needs dispatch rights, type 1 driver rights, and type -1 both. With send_to
     * 2, for example, type 2 groups stay and type 1 and -1 groups go.
     */
    public ArrayList<ChatGroup> getVisibleGroups()
    {
        ArrayList<ChatGroup> groups = new ArrayList<>();
        groups.addAll(defaultGroups);
        groups.addAll(extraGroups);

        // The index advances only when nothing was removed, because a removal shifts the next
        // group into position i.
        for (int i = 0; i < groups.size(); )
        {
            if ((groups.get(i).type == 2) && !canSendDispatch)
            {
                groups.remove(i);
                continue;
            }
            else if (groups.get(i).type == 1 && !canSendDriver)
            {
                groups.remove(i);
                continue;
            }
            else if (groups.get(i).type == -1 && (!canSendDispatch || !canSendDriver))
            {
                groups.remove(i);
                continue;
            }
            ++i;
        }

        return groups;
    }

    /**
     * Same filter as getVisibleGroups, but using the voice rights read from voice_send_to.
     */
    public ArrayList<ChatGroup> getVisibleVoiceGroups()
    {
        ArrayList<ChatGroup> groups = new ArrayList<>();
        groups.addAll(defaultGroups);
        groups.addAll(extraGroups);

        for (int i = 0; i < groups.size(); )
        {
            if (groups.get(i).type == 2 && !canVoiceDispatch)
            {
                groups.remove(i);
                continue;
            }
            else if (groups.get(i).type == 1 && !canVoiceDriver)
            {
                groups.remove(i);
                continue;
            }
            else if (groups.get(i).type == -1 && (!canVoiceDispatch || !canVoiceDriver))
            {
                groups.remove(i);
                continue;
            }
            ++i;
        }

        return groups;
    }

    public void incrementUnseen()
    {
        this.unseenCount += 1;
        notifyListeners(MessageEvent.UPDATED_UNSEEN_AMOUNT, this.unseenCount);
    }

    /**
     * The argument is matched against template ids. An unknown id returns a new gray (#909090)
     * ButtonConfig that is not stored.
     */
    public ButtonConfig getTemplate(int index)
    {
        ButtonConfig b = templatesById.get(index);
        if (b == null)
        {
            b = new ButtonConfig();
            b.color = "#909090";
        }
        return b;
    }

    /**
     * Returns the live list that listeners also receive with MESSAGE_TEMPLATES_CHANGED.
     */
    public ArrayList<ButtonConfig> getTemplates()
    {
        return templates;
    }

    public int getUnseenCount()
    {
        return unseenCount;
    }

}
