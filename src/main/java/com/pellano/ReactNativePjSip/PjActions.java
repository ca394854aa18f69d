/*
 * Builds the explicit intents that start PjSipService with one request each, and names the
 * broadcast actions that come back. Every builder goes through create, which fixes the target
 * class, the action and the callback id. Each builder then adds the request's own extras under
 * fixed string keys, so whatever reads an intent must use these same keys and extra types. DTOs
 * travel as Serializable extras.
 */
package com.pellano.ReactNativePjSip;

import android.content.Context;
import android.content.Intent;

import com.pellano.ReactNativePjSip.dto.AccountConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.CallSettingsDTO;
import com.pellano.ReactNativePjSip.dto.ServiceConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.SipMessageDTO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests PjSipModule sends to PjSipService (intent actions and extras) and the broadcasts
 * the service sends back. Every request carries "callback_id"; the reply is an EVENT_HANDLED
 * broadcast (EVENT_ACCOUNT_CREATED for account_create, EVENT_PEER_CONTACT for peer_contact_request)
 * with the same "callback_id", a "type" (MessageTypes) and, where there is one, the result id in
 * "data".
 */
public class PjActions {
    /**
     * Each request action value is distinct, and it is the only thing on the intent that says
     * which request it is.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_CHANGE_CODEC_SETTINGS = "codec_settings";
    public static final String ACTION_SET_SERVICE_CONFIGURATION = "set_service_configuration";
    public static final String ACTION_CREATE_ACCOUNT = "account_create";
    public static final String ACTION_REGISTER_ACCOUNT = "account_register";
    public static final String ACTION_DELETE_ACCOUNT = "account_delete";
    public static final String ACTION_MAKE_CALL = "call_make";
    public static final String ACTION_ANSWER_CALL = "call_answer";
    public static final String ACTION_DECLINE_CALL = "call_decline";
    public static final String ACTION_HANGUP_CALL = "call_hangup";
    public static final String ACTION_REDIRECT_CALL = "call_redirect";
    public static final String ACTION_XFER_CALL = "call_xfer";
    public static final String ACTION_XFER_REPLACES_CALL = "call_xfer_replace";
    public static final String ACTION_HOLD_CALL = "call_hold";
    public static final String ACTION_UNHOLD_CALL = "call_unhold";
    public static final String ACTION_MUTE_CALL = "call_mute";
    public static final String ACTION_UNMUTE_CALL = "call_unmute";
    public static final String ACTION_DTMF_CALL = "call_dtmf";
    public static final String ACTION_USE_SPEAKER_CALL = "call_use_speaker";
    public static final String ACTION_USE_EARPIECE_CALL = "call_use_earpiece";
    public static final String ACTION_PEER_CONTACT_REQUEST = "peer_contact_request";

    /**
     * Broadcast actions sent back to the module share one reverse-domain prefix;
     * EVENT_INCOMING_CALL keeps a different prefix of its own.
     */
    public static final String EVENT_STARTED = "com.pellano.account.started";
    public static final String EVENT_ACCOUNT_CREATED = "com.pellano.account.created";
    public static final String EVENT_REGISTRATION_CHANGED = "com.pellano.registration.changed";
    /** A call's state changed: "data" call id, "state" pjsip_inv_state, "json" call details. */
    public static final String EVENT_CALL_CHANGED = "com.pellano.call.changed";
    public static final String EVENT_CALL_TERMINATED = "com.pellano.call.terminated";
    /** The call was answered: its media is up. */
    public static final String EVENT_CALL_RECEIVED = "com.pellano.call.received";
    public static final String EVENT_PEER_CONTACT = "com.pellano.peer.contact";
    public static final String EVENT_HANDLED = "com.pellano.handled";
    /**
     * The app's incoming-call broadcast (the phone managers listen for it); "call" is the new call's
     * id.
     */
    public static final String EVENT_INCOMING_CALL = "com.cyridor.driver.INCOMING_CALL";

    /**
     * The eight module broadcasts gathered in one package-private array. EVENT_INCOMING_CALL is
     * left out, so code that walks only this list never sees that broadcast.
     */
    static final String[] EVENTS = {
            EVENT_STARTED, EVENT_ACCOUNT_CREATED, EVENT_REGISTRATION_CHANGED, EVENT_CALL_CHANGED,
            EVENT_CALL_TERMINATED, EVENT_CALL_RECEIVED, EVENT_PEER_CONTACT, EVENT_HANDLED
    };

    /**
     * Shared start of every builder. It makes an explicit intent naming PjSipService's class, so
     * it is delivered only to that component, and adds the action and the int callback_id that
     * pairs the later reply with this request.
     */
    private static Intent create(String action, int callbackId, Context context) {
        Intent intent = new Intent(context, PjSipService.class);
        intent.setAction(action);
        intent.putExtra("callback_id", callbackId);
        return intent;
    }

    /**
     * The Serializable cast throws ClassCastException at run time when the DTO class does not
     * implement Serializable; a null DTO passes the cast and is stored as null.
     */
    public static Intent createStartIntent(int callbackId, ServiceConfigurationDTO configuration, Context context) {
        Intent intent = create(ACTION_START, callbackId, context);
        intent.putExtra("configuration", (Serializable) configuration);
        return intent;
    }

    /**
     * Copies the map into a HashMap first: Map itself is not Serializable but HashMap is, so the
     * cast holds whatever map type is passed. A null map throws NullPointerException in the copy.
     */
    public static Intent createChangeCodecSettingsIntent(int callbackId, Map<String, Integer> codec, Context context) {
        Intent intent = create(ACTION_CHANGE_CODEC_SETTINGS, callbackId, context);
        intent.putExtra("codec", (Serializable) new HashMap<>(codec));
        return intent;
    }

    /**
     * Uses the same extra and key as createStartIntent, so only the action tells the two apart.
     */
    public static Intent createSetServiceConfigurationIntent(int callbackId, ServiceConfigurationDTO configuration, Context context) {
        Intent intent = create(ACTION_SET_SERVICE_CONFIGURATION, callbackId, context);
        intent.putExtra("configuration", (Serializable) configuration);
        return intent;
    }

    /**
     * The account DTO shares the "configuration" key with the service DTOs, so the action alone
     * says which type that extra holds.
     */
    public static Intent createAccountCreateIntent(int callbackId, AccountConfigurationDTO configuration, Context context) {
        Intent intent = create(ACTION_CREATE_ACCOUNT, callbackId, context);
        intent.putExtra("configuration", (Serializable) configuration);
        return intent;
    }

    /**
     * Carries an int and a boolean extra. They must be read back as an int and a boolean, because
     * a Bundle read with the wrong type yields the default value.
     */
    public static Intent createAccountRegisterIntent(int callbackId, int accountId, boolean renew, Context context) {
        Intent intent = create(ACTION_REGISTER_ACCOUNT, callbackId, context);
        intent.putExtra("account_id", accountId);
        intent.putExtra("renew", renew);
        return intent;
    }

    public static Intent createAccountDeleteIntent(int callbackId, int accountId, Context context) {
        Intent intent = create(ACTION_DELETE_ACCOUNT, callbackId, context);
        intent.putExtra("account_id", accountId);
        return intent;
    }

    /**
     * Has four extras: account_id, the destination text, and settings and message as Serializable.
     * Either DTO may be null and is then stored as null, but a non-null one must implement
     * Serializable.
     */
    public static Intent createMakeCallIntent(int callbackId, int accountId, String destination, CallSettingsDTO settings, SipMessageDTO message, Context context) {
        Intent intent = create(ACTION_MAKE_CALL, callbackId, context);
        intent.putExtra("account_id", accountId);
        intent.putExtra("destination", destination);
        intent.putExtra("settings", (Serializable) settings);
        intent.putExtra("message", (Serializable) message);
        return intent;
    }

    /**
     * Answer, decline, hangup, hold, unhold, mute, unmute, speaker and earpiece requests differ
     * only in the action. Each carries just the call's int id under "call_id".
     */
    public static Intent createAnswerCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_ANSWER_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createDeclineCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_DECLINE_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createHangupCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_HANGUP_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    /**
     * Redirect and transfer build the same extras, call_id and destination.
     */
    public static Intent createRedirectCallIntent(int callbackId, int callId, String destination, Context context) {
        Intent intent = create(ACTION_REDIRECT_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        intent.putExtra("destination", destination);
        return intent;
    }

    /**
     * Same extras as createRedirectCallIntent; only ACTION_XFER_CALL selects a transfer.
     */
    public static Intent createXFerCallIntent(int callbackId, int callId, String destination, Context context) {
        Intent intent = create(ACTION_XFER_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        intent.putExtra("destination", destination);
        return intent;
    }

    /**
     * Carries two int call ids under different keys, so swapping the arguments swaps the calls'
     * roles.
     */
    public static Intent createXFerReplacesCallIntent(int callbackId, int callId, int destCallId, Context context) {
        Intent intent = create(ACTION_XFER_REPLACES_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        intent.putExtra("dest_call_id", destCallId);
        return intent;
    }

    public static Intent createHoldCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_HOLD_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createUnholdCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_UNHOLD_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createMuteCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_MUTE_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createUnMuteCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_UNMUTE_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    /**
     * The digits go in unchecked, so an empty or null string still builds the intent.
     */
    public static Intent createDtmfCallIntent(int callbackId, int callId, String digits, Context context) {
        Intent intent = create(ACTION_DTMF_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        intent.putExtra("digits", digits);
        return intent;
    }

    public static Intent createUseSpeakerCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_USE_SPEAKER_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    public static Intent createUseEarpieceCallIntent(int callbackId, int callId, Context context) {
        Intent intent = create(ACTION_USE_EARPIECE_CALL, callbackId, context);
        intent.putExtra("call_id", callId);
        return intent;
    }

    /**
     * Keyed by account_id like the account requests, not by a call id.
     */
    public static Intent createPeerContactRequestIntent(int callbackId, int accountId, Context context) {
        Intent intent = create(ACTION_PEER_CONTACT_REQUEST, callbackId, context);
        intent.putExtra("account_id", accountId);
        return intent;
    }
}
