/*
 * Lists the current SIP phone calls with their peer, status, action buttons and any error. The
 * adapter keeps its own snapshot of the manager's call list. Each listener event copies that list
 * and posts the swap and redraw to the handler's thread, so the list the view reads only changes
 * there. register and unregister attach and detach the listener, and the constructor loads a first
 * snapshot either way. Each row's buttons are rewired on every bind, so a recycled row acts on the
 * call it now shows.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.sip.LabelProvider;
import app.sip.SipSessionCallback;
import app.sip3.SipCallListener;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.sip.PhoneCall;

import java.util.ArrayList;
import java.util.List;

public class SipCallAdapter extends BaseAdapter {
    private final SipSessionCallback sipManager;
    private final Context context;
    /**
     * Every call event, whatever its kind, triggers a full refresh; the event arguments are not
     * used.
     */
    private final SipCallListener callListener = new SipCallListener() {
        @Override
        public void onCallError(LabelProvider call, String error) {
            refresh();
        }

        @Override
        public void onCallStatus(LabelProvider call, int status) {
            refresh();
        }

        @Override
        public void onCallConnected(LabelProvider call) {
            refresh();
        }

        @Override
        public void onCallEnded(LabelProvider call) {
            refresh();
        }
    };
    private List<PhoneCall> calls = new ArrayList<>();

    private Handler handler;

    public SipCallAdapter(Context context, SipSessionCallback sipManager) {
        this.context = context;
        this.sipManager = sipManager;
        // Handler() binds to the Looper of the thread running the constructor, so refresh posts
        // its updates back to that thread.
        handler = new Handler();
        refresh();
    }

    private void refresh() {
        // Copies the list on the calling thread, so later changes to the manager's list do not
        // alter what the posted task installs.
        final List<PhoneCall> snapshot = new ArrayList<>(sipManager.getCalls());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // calls and the redraw change together inside the posted task, which keeps
                // getCount and getView in step with the last notification.
                calls = snapshot;
                notifyDataSetChanged();
            }
        });
    }

    public void register() {
        // Events arrive only between register and unregister. The same listener instance is used
        // for both, so the removal matches the addition.
        sipManager.addCallListener(callListener);
    }

    public void unregister() {
        sipManager.removeCallListener(callListener);
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return new SipCallItemView(context, calls.get(position));
        } else {
            SipCallItemView itemView = (SipCallItemView) convertView;
            itemView.bind(calls.get(position));
            return itemView;
        }
    }

    private class SipCallItemView extends LinearLayout {

        private final TextView peerInfoView;
        private final TextView statusView;
        private final ConstraintLayout actionsLayout;

        private final ImageButton endCallButton;

        private final ImageButton answerButton;
        private final ImageButton speakerButton;

        private final LinearLayout errorContainer;
        private final TextView errorMessageView;

        public SipCallItemView(Context context, PhoneCall call) {
            super(context);

            inflate(context, R.layout.item_sip_call, this);
            peerInfoView = findViewById(R.id.item_sip_call_text_view_peer_info);
            statusView = findViewById(R.id.item_sip_call_text_view_call_status);
            actionsLayout = findViewById(R.id.item_sip_call_layout_call_actions);
            endCallButton = findViewById(R.id.item_sip_call_button_end_call);
            answerButton = findViewById(R.id.item_sip_call_button_answer_call);
            speakerButton = findViewById(R.id.item_sip_call_button_speaker);
            errorContainer = findViewById(R.id.item_sip_linear_layout_error_container);
            errorMessageView = findViewById(R.id.item_sip_call_text_view_error_message);

            bind(call);
        }

        public void bind(PhoneCall call) {
            String userDisplayInfo;
            // Falls back from the display name to the phone number, and to the literal "UNKNOWN"
            // when both are null.
            if (call.getDisplayName() != null) {
                userDisplayInfo = call.getDisplayName();
            } else {
                userDisplayInfo = call.getPhoneNumber();
                if(userDisplayInfo == null) {
                    userDisplayInfo = "UNKNOWN";
                }
            }
            peerInfoView.setText(userDisplayInfo);
            statusView.setText(call.getState().getLabel(context));
            // Answer is offered only while the call is ringing.
            answerButton.setVisibility(call.getState() == PhoneCall.CallState.RINGING ? View.VISIBLE : View.GONE);

            // Listeners are set again on each bind, replacing those from the call a recycled row
            // showed before.
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call.updateUi(getContext());
                }
            });

            endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call.bindContext(getContext());
                }
            });

            speakerButton.setBackgroundResource(call.isIncoming() ? R.drawable.button_round_large_green : R.drawable.button_round_large_gray);

            speakerButton.setOnClickListener(view -> call.setMuted(!call.isIncoming()));

            // A call with an error swaps the status and actions for the error box. Its dismiss
            // button hangs up every call through the manager, not just this one.
            if (call.hasError()) {
                errorContainer.setVisibility(VISIBLE);
                errorMessageView.setText(call.getError());
                statusView.setVisibility(GONE);
                actionsLayout.setVisibility(GONE);
                Button dismissErrorButton = findViewById(R.id.item_sip_call_button_dismiss_error);

                dismissErrorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sipManager.hangUpAll();
                    }
                });

            } else {
                // Restores the normal layout, which matters when a recycled row last showed an
                // error.
                errorContainer.setVisibility(GONE);
                statusView.setVisibility(VISIBLE);
                actionsLayout.setVisibility(VISIBLE);
            }
        }
    }
}
