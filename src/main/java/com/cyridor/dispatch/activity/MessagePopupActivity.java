/*
 * Shows pending chat messages one at a time in a popup that wakes the screen and lifts the
 * keyguard. The starting message index comes from the intent or the saved state. loadNextMessage
 * takes each next index from the ChatNotifier pending queue and finishes the activity when it
 * returns 0. showMessage renders the current message; Yes and No send a reply and move on, and the
 * voice controls follow a playback listener kept for the current message. onCreate acquires the
 * wake lock and disables the keyguard, and onDestroy releases both.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.view.SoundLevel;
import com.cyridor.txconnect.connect.ui.fontmaterial.ButtonMaterial;

import app.chat.ChatMessage;
import app.chat.ButtonConfig;
import app.messages2.ChatGroup;
import app.messages2.ChatManager;
import app.messages2.ChatNotifier;

public class MessagePopupActivity extends DriverAppActivity implements ChatNotifier.PendingListener {

    /**
     * Index of the message on screen, with 0 meaning none. onSaveInstanceState saves it and
     * onCreate restores it.
     */
    int messageIndex = 0;
    DriverApp app;
    ChatMessage message;
    TextView messageText;
    View voiceMessageView;
    SoundLevel soundLevel;
    ButtonMaterial rewindButton;
    ButtonMaterial listenButton;
    ProgressBar progressBar;
    ChatManager.PlaybackListener playbackListener;
    ImageView senderIcon;
    TextView fromView;
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;

    Button closeButton;
    Button yesButton;
    Button noButton;

    LinearLayout closeLayout;
    LinearLayout yesNoLayout;


    public void loadNextMessage() {
        // popPending returns 0 when nothing is queued, and the popup then closes. Any other value
        // replaces the current index, and the playback listener is moved to the new message.
        messageIndex = app.getChatNotifier().popPending();
                
        if (messageIndex != 0) {
            showMessage();
            if (message != null) {
                startPlaybackListening();
            }
        } else {
            this.finish();
        }
    }

    public void showMessage() {
        message = app.getInboxManager().getMessage(messageIndex);
        if (message != null) {
            // A message whose sender role has bit value 2 set gets the dispatch icon; otherwise it
            // gets the mobile icon.
            int iconName = ((message.senderRole & 2) != 0) ? R.drawable.dispatch_src_inv : R.drawable.mobile_src_inv;
            senderIcon.setImageResource(iconName);

            TextView textView = (TextView) findViewById(R.id.act_msgpopup_from);
            textView.setText(message.senderName);

            ButtonConfig buttonConfig;
            buttonConfig=app.getInboxManager().getTemplate(message.template);
            // The template color tints the top bar through a MULTIPLY filter, blending with the
            // bar's own background. With no template, the bar keeps its current look.
            if (buttonConfig!=null) {
                LinearLayout topBar=(LinearLayout)findViewById(R.id.linearlayout_top_bar);
                topBar.getBackground().setColorFilter(Color.parseColor(buttonConfig.color), PorterDuff.Mode.MULTIPLY);
            }

            setYesNoVisible(message.messageType == 1);

            // A null, empty or whitespace-only text hides the text view, which leaves voice-only
            // messages with just the player.
            if ((message.text == null) || (message.text.trim().length() == 0)) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message.text);
            }

            if ((message.audioUuid != null) && (message.audioUuid.length() !=0)) {
                voiceMessageView.setVisibility(View.VISIBLE);
                updatePlaybackControls();
            } else {
                voiceMessageView.setVisibility(View.GONE);
            }
        } else {
            // An index with no stored message is skipped by moving straight to the next pending
            // one. This repeats until a message is found or the queue is empty.
            voiceMessageView.setVisibility(View.GONE);
            loadNextMessage();
        }

        // With more than one pending message, the button reads "next"; otherwise it reads
        // "dismiss".
        if (app.getChatNotifier().getPendingCount() > 1) {
            closeButton.setText(R.string.next_c);
        }
        else {
            closeButton.setText(R.string.dismiss_c);
        }
    }

    public void setYesNoVisible(boolean visible) {
        yesNoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The close button is always shown, so the user can move on even when Yes and No are
        // offered.
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Code 1 replies "Yes", 2 replies "No", and any other code replies ".". The reply goes to the
     * original message's sender. The popup advances even when the message is no longer found.
     */
    public void respondToMessage(int code) {
        message = app.getInboxManager().getMessage(messageIndex);

        if (message!=null) {
            ChatMessage response = new ChatMessage();
            // The reply goes out under "rtid" (the id replied to) and "rc" (the response code).
            response.routeId = message.id;
            response.routeCount = code; // 1=Yes 2=No
            switch (code) {
                case 1:
                    response.text = getString(R.string.Yes);
                    break;
                case 2:
                    response.text = getString(R.string.No);
                    break;
                default:
                    response.text = ".";
                    break;
            }

            // The reply group is addressed to the original sender, with an empty name and 0 passed
            // as the other arguments.
            ChatGroup group = new ChatGroup("", 0, message.sender);
            app.getInboxManager().sendMessage(response, group);
        }
        loadNextMessage();
    }

    public void showIdleControls() {
        progressBar.setVisibility(View.INVISIBLE);
        soundLevel.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.GONE);
        listenButton.setVisibility(View.VISIBLE);
    }

    public void startPlaybackListening() {
        // Removes the previous listener first, so at most one listener from this popup is
        // registered while messages change.
        stopPlaybackListening();
        playbackListener = new ChatManager.PlaybackListener() {
            @Override
            public void onAmplitude(final float amplitude) {
                // Amplitude updates are posted to the UI thread before they touch the level view.
                // State changes below call updatePlaybackControls directly, without posting.
                MessagePopupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        soundLevel.setLevel(amplitude);
                    }
                });
            }

            @Override
            public void onStateChanged(ChatManager.PlaybackState playbackState) {
                updatePlaybackControls();
            }
        };
        app.getInboxManager().addPlaybackListener(message, playbackListener);
    }

    public void stopPlaybackListening() {

        if (playbackListener!=null) {
        	app.getInboxManager().removePlaybackListener(playbackListener);
        }
    }

    public void updatePlaybackControls() {
        ChatManager.PlaybackState playbackState = ChatManager.PlaybackState.WAITING;
        if (app.getInboxManager().getPlayback() != null) {
            // The live playback state is used only when the playing message is this exact message
            // object (a reference comparison). Otherwise the controls stay at WAITING, the idle
            // layout.
            if (app.getInboxManager().getPlayback().getMessage() == message) {
                playbackState = app.getInboxManager().getPlayback().getState();
            }        	
        }
        
        switch (playbackState) {
            // Every state except BUFFERING and PLAYING shows the idle controls.
            default:
                showIdleControls();
                break;
            case BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                soundLevel.setVisibility(View.INVISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                listenButton.setVisibility(View.GONE);
                break;
            case PLAYING:
                progressBar.setVisibility(View.INVISIBLE);
                soundLevel.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                listenButton.setVisibility(View.GONE);
                break;
        }
    }
    
    @Override
    public void onPendingChanged(int pendingBefore, int pendingAfter) {
    	// Re-rendering on each change to the pending count keeps the close button's
    	// "next"/"dismiss" label correct.
    	showMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (DriverApp)this.getApplicationContext();
        app.getChatNotifier().addListener(this);
        
        this.setContentView(R.layout.activity_message_popup);

        // The intent supplies the first index. A saved index overrides it after recreation, so the
        // same message is shown again.
        messageIndex = this.getIntent().getIntExtra("msgindex", 0);
        if (savedInstanceState != null) {
            messageIndex = savedInstanceState.getInt("msgindex", messageIndex);
        }
        fromView = (TextView) this.findViewById(R.id.act_msgpopup_from);
        messageText = (TextView) this.findViewById(R.id.act_msgpop_text_tv);

        voiceMessageView = findViewById(R.id.message_popup_voice_message);
        soundLevel = (SoundLevel) findViewById(R.id.message_popup_sound_level);
        rewindButton = (ButtonMaterial) findViewById(R.id.message_popup_button_rewind);
        listenButton = (ButtonMaterial)findViewById(R.id.message_popup_button_listen);
        progressBar = (ProgressBar)findViewById(R.id.message_popup_progress_bar);
        soundLevel.setColor(Color.parseColor("#88ffffff"));
        soundLevel.setVisibility(View.INVISIBLE);
        senderIcon = (ImageView)this.findViewById(R.id.textview_sender_icon);
        closeButton = (Button)this.findViewById(R.id.act_msgpopup_close_btn);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadNextMessage();
            }
        });

        yesButton = (Button)this.findViewById(R.id.act_msgpopup_yes_btn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	respondToMessage(1);
            }
        });

        noButton = (Button)this.findViewById(R.id.act_msgpopup_no_btn);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	respondToMessage(2);
            }
        });

        closeLayout = (LinearLayout)this.findViewById(R.id.act_msgpopup_close_layout);
        yesNoLayout = (LinearLayout)this.findViewById(R.id.act_msgpopup_yes_no_layout);

        message = app.getInboxManager().getMessage(messageIndex);

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getInboxManager().rewind(true);
            }
        });

        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getInboxManager().play(message, true);
            }
        });

        showMessage();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
        // keeps it lit briefly after release. The lock has no timeout and is held until onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MsgPopup");
        wakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        @SuppressWarnings("deprecation")
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MsgPopup");
        this.keyguardLock=keyguardLock;
        // The keyguard stays disabled for the popup's whole life and is re-enabled in onDestroy.
        keyguardLock.disableKeyguard();

        if (message != null) {
            startPlaybackListening();
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onDestroy() {
    	// Teardown undoes what onCreate set up: it drops the pending listener, releases the wake
    	// lock, restores the keyguard and detaches the playback listener.
    	app.getChatNotifier().removeListener(this);
        wakeLock.release();
        keyguardLock.reenableKeyguard();
        stopPlaybackListening();
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back and Home key events are consumed, so the popup is left through its buttons rather
	    // than these keys.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("msgindex", messageIndex);
	}
}
