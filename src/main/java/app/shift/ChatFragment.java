/*
 * Shows the chat message log as a list that keeps following new messages, and switches between
 * session-open and session-closed layouts. The fragment registers with the app's inbox manager in
 * onCreateView and unregisters in onDestroy. Each logged message is appended to the adapter, and a
 * log reset replaces every item. Each bound row registers a playback observer for its message, so
 * its voice buttons, progress bar and sound level track the manager's current playback. The
 * adapter holds at most 200 items and drops the oldest first.
 */
package app.shift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ButtonConfig;
import app.chat.ChatMessage;
import app.dispatch3.UserIdentity;
import app.messages2.ChatManager;
import app.messages2.MessageEvent;
import app.messages2.MessageListener;
import app.throttle.TimeFormats;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.ChatChoiceActivity;
import com.cyridor.driver.app.view.SoundLevel;
import com.cyridor.txconnect.connect.ui.fontmaterial.ButtonMaterial;

import java.util.ArrayList;
import java.util.Date;

public class ChatFragment extends Fragment implements MessageListener {

    private RecyclerView messageRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Built once in onCreate from the manager's log and only attached in onCreateView, so its
     * items outlive the view.
     */
    private MessageAdapter adapter;

    /**
     * Shown while the session manager has a user identity; sessionClosedLayout is shown when it
     * has none, see updateSessionViews.
     */
    LinearLayout sessionOpenLayout;
    LinearLayout sessionClosedLayout;

    Button sendButton;

    /**
     * Inbox manager taken from the app; it supplies the messages, the templates and the voice
     * playback state.
     */
    ChatManager chatManager;

    DriverApp app;

    /**
     * Current user's id, or -1 when there is no session identity; bindViewHolder compares it with
     * each message's sender to choose the indicator color.
     */
    int ownId;


    /**
     * Posting to the list's queue makes the scroll run after pending layout work; the list scrolls
     * to the last index and does nothing when it is empty.
     */
    private void scrollToLatest() {
        messageRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() > 0) {
                    Log.d("TEST", "Target position is " + (adapter.getItemCount()-1));
                    messageRecycler.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * True when the last item is visible; with an empty list both sides are -1, so it also returns
     * true.
     */
    public boolean isAtBottom() {
        return layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }


    /**
     * The send button is hidden when the manager has no templates.
     */
    public void updateSessionViews() {
        boolean sessionActive = app.getSessionManager().getUserIdentity() != null;
        sessionOpenLayout.setVisibility(sessionActive ? View.VISIBLE : View.GONE);
        sessionClosedLayout.setVisibility(sessionActive ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(chatManager.getTemplates().size() == 0 ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application context to be the DriverApp instance.
        app = (DriverApp) getActivity().getApplicationContext();
        chatManager = app.getInboxManager();

        adapter = new MessageAdapter(chatManager.getMessages());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        // Events arrive in onMessageEvent until onDestroy removes the listener.
        chatManager.addListener(this);

        sessionOpenLayout = (LinearLayout)rootView.findViewById(R.id.layout_session_open);
        sessionClosedLayout = (LinearLayout)rootView.findViewById(R.id.layout_session_closed);
        messageRecycler = (RecyclerView)rootView.findViewById(R.id.message_recycler_view_chat_history);
        sendButton = (Button)rootView.findViewById(R.id.button_send_message);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChatChoiceActivity.class);
                startActivity(intent);
            }
        });

        // Reset before the session is read, so a missing identity leaves -1.
        ownId = -1;

        UserIdentity userIdentity = app.getSessionManager().getUserIdentity();
        if (userIdentity != null) {
            ownId = userIdentity.userId;
        }

        messageRecycler = (RecyclerView)rootView.findViewById(R.id.message_recycler_view_chat_history);
        messageRecycler.addItemDecoration(new SpacingDecoration(getActivity()));
        messageRecycler.setHasFixedSize(true);
        // A zero change duration makes item-change updates redraw without a cross-fade.
        messageRecycler.getItemAnimator().setChangeDuration(0);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short list pinned to the bottom, next to the newest
        // message.
        layoutManager.setStackFromEnd(true);
        messageRecycler.setLayoutManager(layoutManager);

        messageRecycler.setAdapter(adapter);

        // The flag limits the scroll to the first layout pass, when sizes are known; the listener
        // stays attached but does nothing on later passes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean scrolled = false;
            @Override
            public void onGlobalLayout() {
                if (!scrolled) {
                    scrolled = true;
                    scrollToLatest();
                }
            }
        });

        // Applies the current session and template state to the newly found views.
        updateSessionViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared with its clearing flag set, so detached holders stop their
        // playback observers; only then are message events unregistered.
        adapter.clearAll();
        chatManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is registered as a holder with the app's chat notifier only between
        // onResume and onPause.
        app.getChatNotifier().removeHolder(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        app.getChatNotifier().addHolder(this);

        // Scrolls to the newest message each time the fragment resumes.
        scrollToLatest();
    }

    @Override
    public void onMessageEvent(MessageEvent event, Object data) {
        switch (event) {
            case MESSAGE_LOGGED:
                if (data instanceof ChatMessage) {
                    // Checked before the add, because the insert moves the last index and the
                    // check would then fail.
                    boolean wasAtBottom = isAtBottom();
                    ChatMessage message = (ChatMessage) data;
                    adapter.addMessage(message);
                    // Keep following new messages if the list was at the bottom.
                    if (wasAtBottom) {
                        scrollToLatest();
                    }
                }
                break;
            case MESSAGE_LOG_INITIALIZED:
                // The log was rebuilt, so every item is reloaded from the manager and the list
                // jumps to the newest.
                adapter.replaceAll(chatManager.getMessages());
                scrollToLatest();
                return;
            default:
                break;
        }
    }

    /**
     * Holds one MessageItem per message in arrival order; every item uses view type 0.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<MessageItem> items = new ArrayList<>();
        /**
         * Set by clearAll; while it is true, onViewDetachedFromWindow stops the playback observer
         * of each detached message holder.
         */
        private boolean clearing;

        public MessageAdapter(ArrayList<ChatMessage> messages) {
            if (messages != null) {
                for (ChatMessage message : messages) {
                    addItem(new MessageItem(message));
                }
            }
        }

        private void addItem(MessageItem item) {
            this.items.add(item);
        }

        private void removeItem(MessageItem item) {
            this.items.remove(item);
        }

        /**
         * Caps the list at 200: at 200 items the oldest, index 0, is removed first, so the count
         * stays 200 and the new message is inserted at index 199.
         */
        public void addMessage(ChatMessage message) {
            if (items.size() == 200) {
                removeItem(items.get(0));
                notifyItemRemoved(0);
            }
            addItem(new MessageItem(message));
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Sets clearing before views are removed, so the detach callbacks stop playback observers.
         */
        public void clearAll() {
            while (items.size() > 0) {
                clearing = true;
                layoutManager.removeAllViews();
                removeItem(items.get(0));
            }
        }

        /**
         * Empties the list and refills it from the given log, then signals a full data change; a
         * null list leaves it empty.
         */
        public void replaceAll(ArrayList<ChatMessage> messages) {
            while (items.size() > 0) {
                removeItem(items.get(0));
            }
            if (messages != null) {
                for (ChatMessage message : messages) {
                    addItem(new MessageItem(message));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return this.items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Content is bound first, then a fresh playback observer is registered; startPlayback
            // removes the holder's earlier observer, because recycled holders are rebound to other
            // messages.
            items.get(position).bindViewHolder(holder);
            if (holder instanceof MessageViewHolder) {
                ((MessageViewHolder)holder).startPlayback(items.get(position).message);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only view type 0 is inflated, which is the type every MessageItem reports.
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
                    return new MessageViewHolder(view);
            }
            return null;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (clearing && holder instanceof MessageViewHolder) {
                ((MessageViewHolder)holder).stopPlayback();
            }
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Base row type that carries the view type reported to the adapter.
     */
    public abstract class ListItem {
        protected int viewType;

        public ListItem(int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }
    }

    public class MessageItem extends ListItem {
        protected ChatMessage message;

        public MessageItem(ChatMessage message) {
            super(0);
            this.message = message;
        }

        /**
         * Listeners and content are set again on every bind because holders are reused across
         * messages; holders of other types are left untouched.
         */
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder h = (MessageViewHolder)holder;

                h.rewindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatManager.stopPlayback(true);
                    }
                });
                h.listenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Queues this row's message with the manager for audio playback.
                        chatManager.enqueuePlayback(message, true);
                    }
                });

                // Bit 1 of senderRole, value 2, selects dispatch_src_inv; for example role 3 has
                // it set, while role 1 does not and gets mobile_src_inv.
                int icon = (message.senderRole & (1 << 1)) != 0 ? R.drawable.dispatch_src_inv : R.drawable.mobile_src_inv;
                h.senderIcon.setImageResource(icon);

                StringBuilder sb = new StringBuilder();

                // A vehicle prefix appears only when the number is non-negative; vehicle 12 gives
                // "#12, " before the sender name.
                if (message.vehicleNum > -1) {
                    sb.append("#" + message.vehicleNum + ", ");
                }
                sb.append(message.senderName);
                h.senderText.setText(sb.toString());

                Date time = new Date(message.timestamp);
                h.timeText.setText(TimeFormats.formatTime(time));

                // Own messages get the darkest grey, other messages take their template's color
                // string, and messages without a template keep the mid grey; Color.parseColor
                // throws on a string it cannot parse.
                ButtonConfig messageTemplate = chatManager.getTemplate(message.template);
                String color = "#909090";
                if (message.sender == ownId) {
                    color = "#505050";
                } else if (messageTemplate != null) {
                    color = messageTemplate.color;
                }
                // MULTIPLY tints the indicator's background drawable with the chosen color.
                h.indicatorView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                // Null, empty or whitespace-only text hides the text view instead of showing a
                // blank line.
                if (message.text != null && message.text.trim().length() != 0) {
                    h.messageText.setVisibility(View.VISIBLE);
                    h.messageText.setText(message.text);
                } else {
                    h.messageText.setVisibility(View.GONE);
                }

                // The voice row appears only for messages with an audio id; the message that is
                // the current playback shows its live state, and any other shows the listen
                // button.
                if (message.audioUuid == null || message.audioUuid.length() == 0) {
                    h.voiceContainer.setVisibility(View.GONE);
                } else {
                    h.voiceContainer.setVisibility(View.VISIBLE);
                    // Compared by reference, so only the identical message object counts as the
                    // one playing.
                    if (chatManager.getCurrentPlayback() != null && chatManager.getCurrentPlayback().getMessage() == message) {
                        h.updatePlaybackState();
                    } else {
                        h.showListenState();
                    }
                }
            }
        }
    }

    /**
     * Holds one message row's views and, after startPlayback, one playback listener registered
     * with the manager.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {


        private ImageView senderIcon;
        private TextView messageText;
        private TextView senderText;
        private View indicatorView;
        private TextView timeText;

        private ChatManager.PlaybackListener playbackListener;

        private View voiceContainer;
        private SoundLevel soundLevel;
        private TextView durationText;
        private ButtonMaterial rewindButton;
        private ButtonMaterial listenButton;
        private ProgressBar progressBar;

        public MessageViewHolder(View itemView) {
            super(itemView);

            senderText = (TextView)itemView.findViewById(R.id.textview_sender);
            timeText = (TextView)itemView.findViewById(R.id.textview_time);
            messageText = (TextView)itemView.findViewById(R.id.textview_message);
            indicatorView = (View)itemView.findViewById(R.id.view_indicator);
            senderIcon = (ImageView)itemView.findViewById(R.id.textview_sender_icon);

            voiceContainer = (View)itemView.findViewById(R.id.message_list_voice_message);
            soundLevel = (SoundLevel)itemView.findViewById(R.id.message_list_sound_level);
            durationText = (TextView)itemView.findViewById(R.id.message_list_playing_duration);
            rewindButton = (ButtonMaterial)itemView.findViewById(R.id.message_list_button_rewind);
            listenButton = (ButtonMaterial)itemView.findViewById(R.id.message_list_button_listen);
            progressBar = (ProgressBar)itemView.findViewById(R.id.message_list_progress_bar);

            // The sound level stays hidden until a PLAYING state shows it.
            soundLevel.setColor(Color.parseColor("#88ffffff"));
            soundLevel.setVisibility(View.INVISIBLE);
        }

        /**
         * Idle voice state: the listen button is the only control shown.
         */
        public void showListenState() {
            progressBar.setVisibility(View.INVISIBLE);
            soundLevel.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.GONE);
            listenButton.setVisibility(View.VISIBLE);
        }

        /**
         * Any earlier observer is removed first, so a holder keeps at most one registered
         * listener.
         */
        public void startPlayback(final ChatMessage message) {
            stopPlayback();
            playbackListener = new ChatManager.PlaybackListener() {
                @Override
                public void onAmplitude(final float amplitude) {

                    // The level update is posted through the activity so the view is changed on
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            soundLevel.setLevel(amplitude);
                        }
                    });
                }

                @Override
                public void onStateChanged(ChatManager.PlaybackState state) {

                    // Reads the manager's current playback instead of the state that is passed in.
                    updatePlaybackState();
                }
            };
            chatManager.addObserver(message, playbackListener);
        }

        /**
         * Does nothing before the first startPlayback, when there is no listener yet.
         */
        public void stopPlayback() {
            if (playbackListener != null) {
                chatManager.removeObserver(playbackListener);
            }
        }

        /**
         * BUFFERING shows the progress bar and PLAYING shows the sound level, both with rewind in
         * place of listen; any other state falls back to the listen state. A current playback is
         * required, which bindViewHolder checks before calling.
         */
        public void updatePlaybackState() {
            switch (app.getInboxManager().getCurrentPlayback().getState()) {
                case BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    soundLevel.setVisibility(View.INVISIBLE);
                    rewindButton.setVisibility(View.VISIBLE);
                    listenButton.setVisibility(View.GONE);
                    return;
                case PLAYING:
                    progressBar.setVisibility(View.INVISIBLE);
                    soundLevel.setVisibility(View.VISIBLE);
                    rewindButton.setVisibility(View.VISIBLE);
                    listenButton.setVisibility(View.GONE);
                    return;
                default:
                    showListenState();
                    return;
            }
        }
    }


    /**
     * Adds a top gap, sized by a dimension resource, to every row.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(Context context) {
            this.spacing = context.getResources().getDimensionPixelSize(R.dimen.fragment_shift_history_item_margin);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the top offset is set, so the gap sits above each item, the first one included.
            outRect.set(0, spacing, 0, 0);
        }
    }

}
