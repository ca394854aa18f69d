/*
 * Runs the SIP stack inside an Android service. onCreate builds one pjsua2 endpoint with a UDP
 * transport, onStartCommand sends each request intent through handle by its action, and every
 * reply or event leaves through emit. Accounts are kept in a map keyed by their pjsua2 id and
 * calls in a synchronized map keyed by call id; findAccount and findCall look up the "account_id"
 * and "call_id" extras there, and a failed lookup throws, so the caller gets an EXCEPTION reply.
 * pjsua2 callbacks drive onCallChanged, which reports call state, drops a call once it
 * disconnects, and reports the first CONFIRMED state only once.
 */
package com.pellano.ReactNativePjSip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.pellano.ReactNativePjSip.dto.AccountConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.CallSettingsDTO;
import com.pellano.ReactNativePjSip.utils.MessageTypes;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs pjsua2 for PjSipModule: one endpoint, the accounts and their calls. Each request arrives
 * through startService with an action of PjActions and is answered by a broadcast carrying its
 * "callback_id" (see PjActions); account and call events are broadcast as they happen. Broadcasts
 * stay inside this app.
 */
public class PjSipService extends Service {
    private static final String TAG = "PjSipService";

    private Endpoint endpoint;
    /**
     * Filled by createAccount after account.create has assigned the id, and emptied by the delete
     * request and by onDestroy.
     */
    private final Map<Integer, PjSipAccount> accounts = new HashMap<>();
    /**
     * Request handlers and pjsua2 callbacks (incoming call, disconnect) both add and remove
     * entries, so access goes through a synchronized wrapper.
     */
    private final Map<Integer, ServiceCall> calls = Collections.synchronizedMap(new HashMap<Integer, ServiceCall>());

    /** A call with the flags the app can switch. */
    private final class ServiceCall extends Call {
        /**
         * Last routing the app chose for this call; only reported through toJson, while the real
         * routing lives in the device AudioManager.
         */
        boolean speaker;
        /**
         * Read by connectAudio to decide whether the microphone feeds this call.
         */
        boolean muted;
        /**
         * Set the first time the call is seen CONFIRMED, so EVENT_CALL_RECEIVED goes out once per
         * call even if CONFIRMED is reported again.
         */
        boolean established;

        /**
         * The id is -1 for an outgoing call, which gets its real id only after makeCall, or the id
         * pjsua2 reported for an incoming one.
         */
        ServiceCall(PjSipAccount account, int callId) {
            super(account, callId);
        }

        @Override
        public void onCallState(OnCallStateParam prm) {
            // Every SIP state change goes through onCallChanged, which also removes and deletes
            // the call once it is disconnected.
            onCallChanged(this);
        }

        @Override
        public void onCallMediaState(OnCallMediaStateParam prm) {
            // Media can be negotiated again during a call, so audio is reconnected each time and
            // the mute flag is applied again.
            connectAudio(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind, so every request has to arrive as a startService intent.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        endpoint = new Endpoint();
        endpoint.libCreate();
        endpoint.libInit(new EpConfig());
        TransportConfig transport = new TransportConfig();
        // Port 0 lets the system pick any free local UDP port.
        transport.setPort(0);
        endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transport);
        // The library is started only after libInit and transportCreate, so by the time requests
        // are handled it is already running.
        endpoint.libStart();
    }

    @Override
    public void onDestroy() {
        // Accounts are released before libDestroy tears down the library they belong to.
        for (PjSipAccount account : accounts.values()) {
            account.delete();
        }
        accounts.clear();
        calls.clear();
        endpoint.libDestroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may be handed a null intent; intents without an action are ignored
        // and get no reply.
        if (intent != null && intent.getAction() != null) {
            try {
                handle(intent);
            } catch (Exception e) {
                Log.w(TAG, "Request " + intent.getAction() + " failed", e);
                replyException(intent, e);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Each case either answers through reply (EVENT_HANDLED) or emits its own event carrying the
     * callback_id, such as EVENT_ACCOUNT_CREATED from createAccount; throwing is the error path,
     * which onStartCommand handles.
     */
    private void handle(Intent intent) {
        switch (intent.getAction()) {
            case PjActions.ACTION_START:
                // Only an acknowledgement, since onCreate has already started the endpoint.
                reply(intent, null);
                break;
            case PjActions.ACTION_CHANGE_CODEC_SETTINGS:
            case PjActions.ACTION_SET_SERVICE_CONFIGURATION:
                // The stand-in's defaults are kept; the request is acknowledged.
                reply(intent, null);
                break;
            case PjActions.ACTION_CREATE_ACCOUNT:
                createAccount(intent);
                break;
            case PjActions.ACTION_REGISTER_ACCOUNT:
                // "renew" defaults to true, so a request without it registers; false unregisters.
                findAccount(intent).setRegistration(intent.getBooleanExtra("renew", true));
                reply(intent, null);
                break;
            case PjActions.ACTION_DELETE_ACCOUNT: {
                PjSipAccount account = findAccount(intent);
                // The entry is removed before delete so that no later request can find a deleted
                // account.
                accounts.remove(account.getId());
                account.delete();
                reply(intent, null);
                break;
            }
            case PjActions.ACTION_MAKE_CALL:
                makeCall(intent);
                break;
            case PjActions.ACTION_ANSWER_CALL:
                // A 200 OK accepts the call that onIncomingCall left ringing.
                findCall(intent).answer(statusParam(pjsip_status_code.PJSIP_SC_OK));
                reply(intent, null);
                break;
            case PjActions.ACTION_DECLINE_CALL:
                findCall(intent).hangup(statusParam(pjsip_status_code.PJSIP_SC_DECLINE));
                reply(intent, null);
                break;
            case PjActions.ACTION_HANGUP_CALL:
                findCall(intent).hangup(statusParam(pjsip_status_code.PJSIP_SC_OK));
                reply(intent, null);
                break;
            case PjActions.ACTION_MUTE_CALL:
            case PjActions.ACTION_UNMUTE_CALL: {
                ServiceCall call = findCall(intent);
                // Both actions share one path: the action sets the flag, connectAudio rewires the
                // audio at once, and onCallChanged reports the new flag; MUTE sets muted to true,
                // so the microphone stops feeding the call.
                call.muted = PjActions.ACTION_MUTE_CALL.equals(intent.getAction());
                connectAudio(call);
                onCallChanged(call);
                reply(intent, null);
                break;
            }
            case PjActions.ACTION_USE_SPEAKER_CALL:
            case PjActions.ACTION_USE_EARPIECE_CALL: {
                ServiceCall call = findCall(intent);
                call.speaker = PjActions.ACTION_USE_SPEAKER_CALL.equals(intent.getAction());
                // The speakerphone is a setting of the whole device, so the last request wins for
                // every call, while the flag is stored per call.
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.setSpeakerphoneOn(call.speaker);
                onCallChanged(call);
                reply(intent, null);
                break;
            }
            case PjActions.ACTION_PEER_CONTACT_REQUEST: {
                // Answered with EVENT_PEER_CONTACT instead of EVENT_HANDLED; its data is the
                // request's account_id, or -1 when that extra is missing.
                Intent event = new Intent(PjActions.EVENT_PEER_CONTACT);
                event.putExtra("callback_id", intent.getIntExtra("callback_id", -1));
                event.putExtra("type", MessageTypes.RESULT);
                event.putExtra("data", intent.getIntExtra("account_id", -1));
                emit(event);
                break;
            }
            default:
                // Hold, transfer, redirect and DTMF are not offered by this service.
                throw new UnsupportedOperationException("Unsupported request: " + intent.getAction());
        }
    }

    private void createAccount(Intent intent) {
        // If the "configuration" extra is missing, dto is null and the first getter throws, which
        // onStartCommand reports as an EXCEPTION reply.
        AccountConfigurationDTO dto = (AccountConfigurationDTO) intent.getSerializableExtra("configuration");
        AccountConfig config = new AccountConfig();
        config.setIdUri(dto.getIdUri());
        config.getRegConfig().setRegistrarUri(dto.getRegistrarUri());
        config.getRegConfig().setTimeoutSec(dto.regTimeout);
        config.getRegConfig().setRegisterOnAdd(dto.regOnAdd);
        // Example: username "alice" with authUsername null or "" authenticates as "alice".
        String authUsername = dto.authUsername == null || dto.authUsername.isEmpty() ? dto.username : dto.authUsername;
        // The realm "*" lets this credential answer a challenge from any realm, and data type 0
        // marks the password as plain text.
        config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", authUsername, 0, dto.password));
        if (dto.proxy != null && !dto.proxy.isEmpty()) {
            // Example: proxy "pbx" becomes "sip:pbx", while "sip:pbx" is kept as it is.
            config.getSipConfig().getProxies().add(dto.proxy.startsWith("sip:") ? dto.proxy : "sip:" + dto.proxy);
        }

        PjSipAccount account = new PjSipAccount(this);
        // create assigns the account id; registration results arrive later through
        // PjSipAccount.onRegState and emitRegistrationChanged.
        account.create(config);
        accounts.put(account.getId(), account);

        // Answered with EVENT_ACCOUNT_CREATED rather than EVENT_HANDLED, carrying the new account
        // id as data.
        Intent event = new Intent(PjActions.EVENT_ACCOUNT_CREATED);
        event.putExtra("callback_id", intent.getIntExtra("callback_id", -1));
        event.putExtra("type", MessageTypes.RESULT);
        event.putExtra("data", account.getId());
        emit(event);
    }

    private void makeCall(Intent intent) {
        PjSipAccount account = findAccount(intent);
        CallSettingsDTO settings = (CallSettingsDTO) intent.getSerializableExtra("settings");
        // The defaults of CallOpParam(true) are kept unless settings were sent, which then
        // override the flag, keyframe method and media counts.
        CallOpParam prm = new CallOpParam(true);
        if (settings != null) {
            prm.getOpt().setFlag(settings.getFlag());
            prm.getOpt().setReqKeyframeMethod(settings.getRequestKeyframeMethod());
            prm.getOpt().setAudioCount(settings.getAudioCount());
            prm.getOpt().setVideoCount(settings.getVideoCount());
        }
        ServiceCall call = new ServiceCall(account, -1 /* PJSUA_INVALID_ID */);
        call.makeCall(intent.getStringExtra("destination"), prm);
        // Stored only after makeCall, because the id is valid only from then on; if makeCall
        // throws, the call never enters the map.
        calls.put(call.getId(), call);
        reply(intent, call.getId());
    }

    /** An incoming call rings: the app is told about it, then its state is sent. */
    void onIncomingCall(PjSipAccount account, OnIncomingCallParam prm) {
        // Stored before answering so that later answer, decline or hangup requests can find it by
        // id.
        ServiceCall call = new ServiceCall(account, prm.getCallId());
        calls.put(call.getId(), call);
        // Sends 180 Ringing at once; the call stays in that state until an answer or decline
        // request arrives.
        call.answer(statusParam(pjsip_status_code.PJSIP_SC_RINGING));

        Intent incoming = new Intent(PjActions.EVENT_INCOMING_CALL);
        // The id goes under "call" here, while the other events use "data".
        incoming.putExtra("call", call.getId());
        emit(incoming);
        onCallChanged(call);
    }

    /**
     * Passes the SIP status code and reason of the latest registration attempt, keyed by the
     * account id.
     */
    void emitRegistrationChanged(PjSipAccount account, OnRegStateParam prm) {
        Intent event = new Intent(PjActions.EVENT_REGISTRATION_CHANGED);
        event.putExtra("data", account.getId());
        event.putExtra("code", prm.getCode());
        event.putExtra("reason", prm.getReason());
        emit(event);
    }

    /**
     * Also called by the mute and speaker requests, so the app sees the new flags right away.
     */
    private void onCallChanged(ServiceCall call) {
        CallInfo info = call.getInfo();
        // info is read before delete, so the terminated event still carries the call id and its
        // last status code after the pjsua2 object is gone.
        if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            calls.remove(call.getId());
            call.delete();
            Intent event = new Intent(PjActions.EVENT_CALL_TERMINATED);
            event.putExtra("data", info.getId());
            event.putExtra("code", info.getLastStatusCode());
            emit(event);
            return;
        }

        Intent event = new Intent(PjActions.EVENT_CALL_CHANGED);
        event.putExtra("data", call.getId());
        event.putExtra("state", info.getState());
        // The JSON is a snapshot of pjsua2's view of the call plus the two app flags.
        event.putExtra("json", toJson(call, info).toString());
        emit(event);

        // Example: a call reported CONFIRMED twice emits EVENT_CALL_RECEIVED only the first time,
        // because established is already true on the second.
        if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && !call.established) {
            call.established = true;
            Intent received = new Intent(PjActions.EVENT_CALL_RECEIVED);
            received.putExtra("data", call.getId());
            emit(received);
        }
    }

    /** Connects the call's audio to the speaker, and the microphone to the call unless muted. */
    private void connectAudio(ServiceCall call) {
        // Before media is active the call has no audio port, so nothing is connected;
        // onCallMediaState calls this again later.
        if (!call.hasMedia()) {
            return;
        }
        // Index -1 selects the call's first audio stream.
        AudioMedia media = call.getAudioMedia(-1);
        AudioMedia microphone = endpoint.audDevManager().getCaptureDevMedia();
        // Remote audio always plays; only the microphone direction depends on muted.
        media.startTransmit(endpoint.audDevManager().getPlaybackDevMedia());
        if (call.muted) {
            microphone.stopTransmit(media);
        } else {
            microphone.startTransmit(media);
        }
    }

    /**
     * put declares JSONException; it is rethrown unchecked, so during a request it reaches
     * onStartCommand's catch.
     */
    private static JSONObject toJson(ServiceCall call, CallInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", info.getId());
            json.put("remoteUri", info.getRemoteUri());
            json.put("state", info.getState());
            json.put("lastStatusCode", info.getLastStatusCode());
            json.put("speaker", call.speaker);
            json.put("muted", call.muted);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Builds the CallOpParam that answer and hangup need, carrying the given SIP status code.
     */
    private static CallOpParam statusParam(int code) {
        CallOpParam prm = new CallOpParam(true);
        prm.setStatusCode(code);
        return prm;
    }

    private PjSipAccount findAccount(Intent intent) {
        // A missing extra reads as -1; any id not in the map throws, which ends in an EXCEPTION
        // reply.
        PjSipAccount account = accounts.get(intent.getIntExtra("account_id", -1));
        if (account == null) {
            throw new IllegalArgumentException("No account " + intent.getIntExtra("account_id", -1));
        }
        return account;
    }

    private ServiceCall findCall(Intent intent) {
        // Same lookup rule as findAccount, against the calls map.
        ServiceCall call = calls.get(intent.getIntExtra("call_id", -1));
        if (call == null) {
            throw new IllegalArgumentException("No call " + intent.getIntExtra("call_id", -1));
        }
        return call;
    }

    private void reply(Intent request, Integer data) {
        Intent event = new Intent(PjActions.EVENT_HANDLED);
        event.putExtra("callback_id", request.getIntExtra("callback_id", -1));
        event.putExtra("type", MessageTypes.RESULT);
        // With no data the "data" extra is left out instead of being set to a default.
        if (data != null) {
            event.putExtra("data", data.intValue());
        }
        emit(event);
    }

    private void replyException(Intent request, Exception e) {
        Intent event = new Intent(PjActions.EVENT_HANDLED);
        event.putExtra("callback_id", request.getIntExtra("callback_id", -1));
        event.putExtra("type", MessageTypes.EXCEPTION);
        // The message is null for exceptions created without one.
        event.putExtra("message", e.getMessage());
        emit(event);
    }

    private void emit(Intent event) {
        // Every reply and event passes through here; PjSipBroadcastReceiver gets the ones whose
        // action is in its getFilter.
        event.setPackage(getPackageName());
        sendBroadcast(event);
    }
}
