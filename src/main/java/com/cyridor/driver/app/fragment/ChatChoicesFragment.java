/*
 * Lets the user send a chat message to a chosen group in one of three ways: tapping a canned
 * template, typing free text, or recording, replaying and uploading a voice clip. onCreateView
 * wires the views, loads the visible groups into the recipient spinner with the last saved
 * position restored, and fills the template list filtered by the user's roles; later template
 * changes arrive through onMessageEvent. Recording and playback share one temp file and the
 * recording, playing and recordingValid flags, and their synchronized start methods each stop the
 * other first. While in voice mode a background thread posts a UI update about every 33 ms that
 * drives the level meter, the duration labels and the 60-second cap. Each successful send finishes
 * the hosting activity.
 */
package com.cyridor.driver.app.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.view.SoundLevel;
import com.cyridor.txconnect.connect.ui.fontmaterial.ButtonMaterial;

import java.io.IOException;
import java.util.ArrayList;

import adapters.ChoiceAdapter;
import app.chat.ButtonConfig;
import app.chat.ChatMessage;
import app.dispatch3.UserIdentity;
import app.messages2.ChatGroup;
import app.messages2.ChatManager;
import app.messages2.MessageEvent;
import app.messages2.MessageListener;

public class ChatChoicesFragment extends Fragment implements MessageListener
{
    DriverApp       driverApp;
    ChatManager     chatController;
    ChoiceAdapter   choicesAdapter;
    ArrayAdapter<ChatGroup> recipientAdapter;
    Spinner         recipientSpinner;
    ListView        choicesList;
    EditText        messageInput;
    View            sendCustomMessageView;
    View            sendVoiceView;
    View            sendTextView;
    ButtonMaterial  recordButton;
    ButtonMaterial  stopButton;
    ButtonMaterial  rewindButton;
    ButtonMaterial  listenButton;
    ButtonMaterial  sendVoiceButton;
    ButtonMaterial  sendTextButton;
    ButtonMaterial  toggleVoiceButton;
    ButtonMaterial  toggleTextButton;
    SoundLevel      soundLevel;
    TextView        recordingDuration;
    TextView        playingDuration;
    /**
     * Chooses between the text panel and the voice panel, and updateViews also uses it to decide
     * whether the level thread should run.
     */
    private boolean textMode = true;

    private boolean recording = false;
    private boolean playing = false;
    /**
     * The take length in milliseconds is recordLastTime minus recordStartTime, and it is used both
     * for the recording label and to cap the playback label.
     */
    private long    recordStartTime = 0;
    private long    recordLastTime = 0;
    private long    playStartTime = 0;
    /**
     * Set true only when MediaRecorder.stop() succeeds, and the voice send button refuses to
     * upload while it is false.
     */
    private boolean recordingValid = false;
    /**
     * Written by the Visualizer callback and read on the UI thread by the level updater; it stays
     * 0.0 when no Visualizer was created.
     */
    private float   playbackLevel = 0.0f;

    private MediaPlayer mPlayer;
    private Visualizer  mVisualizer;
    private MediaRecorder mRecorder;
    /**
     * Non-null only while voice mode is active, because updateViews starts it on entering voice
     * mode and interrupts and clears it on leaving.
     */
    private Thread      levelThread;

    private String getFilesDirPath() {
        return getActivity().getFilesDir().getAbsolutePath();
    }

    /**
     * A fixed name means each new take overwrites the previous one, and the upload is given the
     * directory and this name separately.
     */
    private String getRecordingFileName() {
        return "tctemprec.aac";
    }

    private String getRecordingPath() {
        return getFilesDirPath() + "/" + getRecordingFileName();
    }

    /**
     * A template is shown only when its role bitmask shares at least one bit with the user's roles
     * and its text is not blank; for example, template roles 0b0110 with user roles 0b0010 give
     * 0b0010, so it is shown, while user roles 0b1000 give 0 and hide it. With no user identity
     * the list ends up empty.
     */
    private void reloadChoices() {
        ArrayList<ButtonConfig> templates = chatController.getTemplates();
        ArrayList<ButtonConfig> visibleTemplates = new ArrayList<ButtonConfig>();

        UserIdentity identity = this.driverApp.getSessionManager().getUserIdentity();
        if (identity != null) {
            for (ButtonConfig template : templates) {
                if (((template.roles & identity.roles) != 0) && (template.text.trim().length() > 0)) {
                    visibleTemplates.add(template);
                }
            }
        }

        choicesAdapter.setChoices(visibleTemplates);
    }

    public ChatChoicesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player and recorder are created once per fragment, reused through reset() for every
        // take, and released in onDestroy.
        mPlayer = new MediaPlayer();
        mRecorder = new MediaRecorder();

        // The Visualizer is only built when RECORD_AUDIO is already granted; otherwise mVisualizer
        // stays null, and every later use checks for that.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
            int captureRate = Visualizer.getMaxCaptureRate();

            // Requests waveform data only (not FFT) at the fastest capture rate the device
            // reports.
            mVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            int i;
                            float sum = 0;
                            for (i = 0; i < bytes.length; i++) {
                                sum += (float) Math.abs(bytes[i]);
                            }

                            // The level is two times one minus the mean absolute sample over 128,
                            // so it ranges from 0 to 2: if every byte is -128 the ratio is 1 and
                            // the level is 0, and if every byte is -64 the ratio is 0.5 and the
                            // level is 1.0.
                            playbackLevel = 2.0f * (1.0f - sum / (bytes.length * 128.0f));
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
                    },
                    captureRate,
                    true,
                    false
            );
        }
    }

    /**
     * The message carries the template's id, text and priority, goes to the group selected in the
     * spinner, and the activity then closes.
     */
    private void sendChoice(ButtonConfig template) {
        ChatMessage message = new ChatMessage();
        message.template = template.id;
        message.text = template.text;
        message.prio = template.prio;
        chatController.sendMessage(message, (ChatGroup)recipientSpinner.getSelectedItem());
        getActivity().finish();
    }

    /**
     * Returns true when some voice-capable group has the same id as the selected recipient;
     * updateViews uses this to show or hide the voice toggle.
     */
    private boolean isSelectedRecipientListed() {
        boolean isListed = false;
        ChatGroup selectedGroup = (ChatGroup)recipientSpinner.getSelectedItem();
        ArrayList<ChatGroup> groups = chatController.getVisibleVoiceGroups();

        for(ChatGroup group : groups) {
            if (group.id == selectedGroup.id) {
                isListed = true;
                break;
            }
        }

        return isListed;
    }

    /**
     * Recomputes every visibility and colour from textMode, recording and playing, so each state
     * change calls it afterwards instead of touching views directly.
     */
    public void updateViews() {
        sendTextView.setVisibility(textMode ? View.VISIBLE : View.GONE);
        sendVoiceView.setVisibility(textMode ? View.GONE : View.VISIBLE);

        toggleVoiceButton.setVisibility(isSelectedRecipientListed() ? View.VISIBLE : View.GONE);
        rewindButton.setVisibility((!recording && playing) ? View.VISIBLE : View.GONE);
        listenButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        recordButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        stopButton.setVisibility(recording ? View.VISIBLE : View.GONE);
        playingDuration.setVisibility(playing ? View.VISIBLE : View.GONE);
        soundLevel.setColor(recording ? Color.parseColor("#ff8888") : Color.parseColor("#88ffffff"));

        // Starts the poller only once on entering voice mode and stops it on returning to text
        // mode, so at most one level thread runs.
        if (levelThread == null && !textMode) {
            levelThread = new Thread(levelPoller);
            levelThread.start();
        } else if (levelThread != null && textMode) {
            levelThread.interrupt();
            levelThread = null;
        }

        recordingDuration.setTextColor(recording ? Color.parseColor("#ff0000") : Color.parseColor("#ffffff"));

        // The label is capped at 60.0 seconds; for example, a take of 12345 ms shows as 12.3.
        if ((recordLastTime - recordStartTime) >= 60000)
            recordingDuration.setText(String.format("%.1f", 60.0f));
        else
            recordingDuration.setText(String.format("%.1f", (recordLastTime - recordStartTime) / 1000.0f));
    }

    /**
     * Posts the updater to the UI thread every 33 ms, about 30 times a second, until it is
     * interrupted. Any other exception also ends the loop, such as the one thrown when
     * getActivity() returns null after the fragment detaches.
     */
    private Runnable levelPoller = new Runnable() {
        public void run() {
            // The updater is created once per poller thread, so firstSample is true only for the
            // first recording tick after voice mode starts.
            Runnable updater = new Runnable() {
                boolean firstSample = true;

                @Override
                public void run() {
                    if (recording && mRecorder != null) {
                        recordLastTime = System.currentTimeMillis();
                        // getMaxAmplitude returns the peak since the previous call, and dividing
                        // by 32767 gives 0 to 1; for example, a peak of 16384 gives about 0.5.
                        float maxAmp = (float) mRecorder.getMaxAmplitude() / (float) Short.MAX_VALUE;

                        if (firstSample) {
                            // The first poll resets the level instead of using the amplitude
                            firstSample = false;
                            soundLevel.setLevelAndSmoothed(0.0f, 0.0f);
                        } else
                            soundLevel.setLevel(maxAmp);

                        // This enforces the 60-second limit: the tick that reaches 60000 ms shows
                        // 60.0 and ends the take.
                        if ((recordLastTime - recordStartTime) >= 60000) {
                            recordingDuration.setText(String.format("%.1f", 60.0f));
                            stopRecording();
                        } else
                            recordingDuration.setText(String.format("%.1f", (recordLastTime - recordStartTime) / 1000.0f));
                    } else if (playing && mPlayer != null) {
                        soundLevel.setLevel(playbackLevel);
                        // Elapsed playback is limited to the take length; for example, with an
                        // 8000 ms take and 10 s since play started, min() yields playStartTime +
                        // 8000 and the label shows 8.0.
                        if ((Math.min(System.currentTimeMillis(), playStartTime + (recordLastTime - recordStartTime)) - playStartTime) >= 60000) {
                            playingDuration.setText(String.format("%.1f", 60.0f));
                            stopRecording();
                        } else
                            playingDuration.setText(String.format("%.1f", (Math.min(System.currentTimeMillis(), playStartTime + (recordLastTime - recordStartTime)) - playStartTime) / 1000.0f));
                    } else {
                        // When neither recording nor playing, the meter is held at zero.
                        soundLevel.setLevel(0.0f);
                    }
                }
            };

            while (true) {
                try {
                    getActivity().runOnUiThread(updater);
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    break;
                }
            }
        }
    };

    /**
     * Playback is stopped first because both use the same file, and a repeated call while
     * recording does nothing. recordingValid is cleared so an unfinished or failed take cannot be
     * sent.
     */
    public synchronized void startRecording() {
        stopPlayback();

        if (recording)
            return;

        recording = true;
        recordingValid = false;

        try {
            mRecorder.reset();
            // MediaRecorder needs the source, then the output format, then the encoder, before
            // prepare() and start(); the result is mono AAC at 16 kHz in an MPEG-4 file.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(16000);
            mRecorder.setAudioChannels(1);
            mRecorder.setOutputFile(getRecordingPath());
            mRecorder.prepare();
            mRecorder.start();

            // Timestamps are taken after start() succeeds, so the duration counts from actual
            // capture.
            recordStartTime = System.currentTimeMillis();
            recordLastTime = System.currentTimeMillis();
            updateViews();
        } catch (Exception e) {
            // On any setup failure this clears the recording flag and refreshes the views.
            stopRecording();
        }
    }

    /**
     * Does nothing unless a take is running. The final recordLastTime fixes the take length that
     * the labels and the playback cap use.
     */
    private synchronized void stopRecording() {
        if (!recording)
            return;

        recording = false;
        try {
            // stop() throws when nothing valid was captured, for example when stopped right after
            // start. The failure is noted so the take is not sent, and the state still resets.
            mRecorder.stop();
            recordingValid = true;
        } catch (Exception e) {
            recordingValid = false;
        }
        recordLastTime = System.currentTimeMillis();
        updateViews();
    }

    private synchronized void startPlayback() {
        // Stops any take first so the file is finished before it is read.
        stopRecording();

        if (playing)
            return;

        playing = true;

        try {
            mPlayer.reset();
            mPlayer.setDataSource(getRecordingPath());
            // When the clip ends on its own, stopPlayback switches the buttons back to the listen
            // state.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            mPlayer.prepare();
            mPlayer.start();

            // The Visualizer is enabled only while playing, so playbackLevel is only updated
            // during playback.
            if (mVisualizer != null)
                mVisualizer.setEnabled(true);

            playStartTime = System.currentTimeMillis();
            updateViews();
        } catch (IOException e) {
            stopPlayback();
        }
    }

    /**
     * Does nothing unless playing. The next startPlayback resets the player and starts from the
     * beginning, which is how the rewind button works.
     */
    private synchronized void stopPlayback() {
        if (!playing)
            return;

        playing = false;

        if (mVisualizer != null)
            mVisualizer.setEnabled(false);

        mPlayer.stop();
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_chat_choices, container, false);

        // The listener added here is removed in onDestroyView.
        driverApp = (DriverApp) getActivity().getApplicationContext();
        chatController = driverApp.getInboxManager();
        chatController.addListener(this);

        recipientSpinner = (Spinner) fragmentView.findViewById(R.id.spinner_recipient);
        choicesList = (ListView) fragmentView.findViewById(R.id.listview_message_choices);
        messageInput = (EditText) fragmentView.findViewById(R.id.edittext_message);
        sendCustomMessageView = fragmentView.findViewById(R.id.view_send_custom_message);
        sendTextView = fragmentView.findViewById(R.id.view_send_text);
        sendVoiceView = fragmentView.findViewById(R.id.view_send_voice);
        recordButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_record);
        stopButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_stop);
        listenButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_listen);
        rewindButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_rewind);
        soundLevel = (SoundLevel) fragmentView.findViewById(R.id.message_choice_sound_level);
        recordingDuration = (TextView) fragmentView.findViewById(R.id.message_choice_recording_duration);
        playingDuration = (TextView) fragmentView.findViewById(R.id.message_choice_playing_duration);

        sendVoiceButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_send_voice);
        sendTextButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_send_text);
        toggleVoiceButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_toggle_voice);
        toggleTextButton = (ButtonMaterial) fragmentView.findViewById(R.id.message_choice_button_toggle_text);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
            }
        });
        // Both stop calls run first so the file is closed and recordingValid reflects the final
        // take; a take that failed to stop shows the empty-message toast instead of uploading.
        sendVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                stopPlayback();
                if (!recordingValid) {
                    Toast.makeText(getContext(), getResources().getString(R.string.chat_empty_message), Toast.LENGTH_LONG).show();
                    return;
                }
                chatController.uploadVoiceMessage(getFilesDirPath(), getRecordingFileName(), (ChatGroup) recipientSpinner.getSelectedItem());
                getActivity().finish();
            }
        });
        sendTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessage message = new ChatMessage();
                String messageText = messageInput.getText().toString();

                // Blank input is rejected, but the text is sent untrimmed; for example, "  ok " is
                // sent as typed.
                if (messageText.trim().length() > 0) {
                    message.text = messageText;

                    chatController.sendMessage(message, (ChatGroup) recipientSpinner.getSelectedItem());
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.chat_empty_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Switching to voice starts recording at once, and updateViews then starts the level
        // thread.
        toggleVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textMode = false;
                startRecording();
                updateViews();
            }
        });
        // Switching back stops any take, and updateViews then interrupts the level thread.
        toggleTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textMode = true;
                stopRecording();
                updateViews();
            }
        });

        choicesAdapter = new ChoiceAdapter(getActivity());
        choicesList.setAdapter(choicesAdapter);
        choicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendChoice(choicesAdapter.getChoice(position));
            }
        });

        SharedPreferences chatPreferences = driverApp.getSharedPreferences("ChatChoicesFragment", Context.MODE_PRIVATE);
        // -1 means no position has been saved yet.
        int lastPosition = chatPreferences.getInt("recipientSpinnerPosition", -1);

        ArrayList<ChatGroup> recipients = this.chatController.getVisibleGroups();

        recipientAdapter = new ArrayAdapter<ChatGroup>(getActivity(), R.layout.item_chat_recipient, recipients);
        recipientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recipientSpinner.setAdapter(recipientAdapter);
        try {
            // A saved position outside the current list falls back to 0; for example, position 4
            // after the list shrinks to 3 groups.
            if ((lastPosition < 0) || (lastPosition >= recipients.size()))
                recipientSpinner.setSelection(0);
            else
                recipientSpinner.setSelection(lastPosition);
        } catch (Exception e) {
            recipientSpinner.setSelection(0);
        }
        // Each selection is saved for next time, and the views are refreshed because the voice
        // toggle depends on the recipient.
        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences chatPreferences = driverApp.getSharedPreferences("ChatChoicesFragment", Context.MODE_PRIVATE);
                SharedPreferences.Editor chatEditor = chatPreferences.edit();
                chatEditor.putInt("recipientSpinnerPosition", recipientSpinner.getSelectedItemPosition());
                chatEditor.apply();

                updateViews();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        recipientSpinner.getBackground().setColorFilter(Color.parseColor("#909090"), PorterDuff.Mode.MULTIPLY);

        // The free-text area is shown only when the chat manager allows custom messages.
        sendCustomMessageView.setVisibility(chatController.isCustomAllowed() ? View.VISIBLE : View.GONE);

        updateViews();
        reloadChoices();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        chatController.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the native media objects created in onCreate and stops the poller, which would
        // otherwise keep posting to the UI.
        mPlayer.release();
        if (mVisualizer != null)
            mVisualizer.release();
        mRecorder.release();

        if (levelThread != null) {
            levelThread.interrupt();
            levelThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any take or playback when the screen leaves the foreground; the file and
        // recordingValid are kept, so the take can still be sent after returning.
        stopRecording();
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageEvent(MessageEvent event, Object data) {
        // Only template changes matter here, and they rebuild the role-filtered choice list.
        switch (event) {
            case MESSAGE_TEMPLATES_CHANGED:
                reloadChoices();
                break;
            default:
                break;
        }
    }

}
