/*
 * Adapts the PJSIP module to the abstract phone manager. isAutoRegisterEnabled creates the module,
 * subscribes to its broadcasts and starts the service, so it must run before any other method that
 * uses pjSipModule. Broadcasts for received, terminated and changed calls, and for registration
 * changes, are turned into the base class's callbacks. registerAccount stores the account id when
 * creation succeeds; placeCall and runOnBackend read it, and runOnBackend deletes the account and
 * clears the field before running its action.
 */
package sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pellano.ReactNativePjSip.PjSipModule;
import com.pellano.ReactNativePjSip.PjSipService;
import com.pellano.ReactNativePjSip.dto.AccountConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.CallSettingsDTO;
import com.pellano.ReactNativePjSip.dto.SipMessageDTO;
import com.pellano.ReactNativePjSip.utils.FilteredCallback;
import com.pellano.ReactNativePjSip.utils.MappedCallback;
import com.pellano.ReactNativePjSip.utils.MessageTypes;
import com.cyridor.dispatch.sip.AbstractSipPhoneManager;
import com.cyridor.dispatch.sip.PhoneCall;
import com.cyridor.dispatch.sip.SipPhoneManager;

import json.JsonException;
import json.JsonObject2;

import app.sip3.BackendAction;
import app.sip3.SipEventHandler;
import app.sip3.SipRegistrationListener2;

public final class PjSipBackend extends AbstractSipPhoneManager {
	/**
	 * Null until the created-account callback delivers an id other than -1, and set back to null
	 * once deletion completes.
	 */
	CallId accountId;
	private PjSipModule pjSipModule;


	public PjSipBackend(Context context, SipEventHandler c) {
		super(context, c);
	}

	private static CallId parseCallId(Intent intent) {
		// A missing "data" extra yields a CallId of -1 rather than null.
		return new CallId(intent.getIntExtra("data", -1));
	}

	private static int readState(Intent intent) {
		return intent.getIntExtra("state", -1);
	}

	private static Exception readError(Intent intent) {
		return intent.getParcelableExtra("error");
	}

	private SipPhoneManager.RegistrationStatus readRegistrationResult(
			Intent intent) {
		// Any 2xx code counts as success, e.g. 200 or 299; 300, or the default 0 when the extra is
		// absent, gives REGISTRATION_FAILED.
		boolean success = intent.getIntExtra("code", 0) >= 200
				&& intent.getIntExtra("code", 0) < 300;
		return success
				? SipPhoneManager.RegistrationStatus.REGISTRATION_DONE
				: SipPhoneManager.RegistrationStatus.REGISTRATION_FAILED;
	}

	@Override
	public boolean hasAccount() {
		return accountId != null;
	}

	@Override
	protected void hangUpCall(PhoneCall c) {
		// Only reports the call as ended to the base class; nothing is sent to the module here.
		onCallEnded2(c.getId());
	}

	@Override
	public PjSipCall createIncomingCall(Intent intent) {
		int id = intent.getIntExtra("call", -1);
		// -1 is the default when the intent has no "call" extra, and no call object is built then.
		if (id == -1) {
			return null;
		}
		return new PjSipCall(new CallId(id), generateCallId(), pjSipModule);
	}

	@Override
	protected void runOnBackend(BackendAction a) {
		if (accountId != null) {
			// The action waits for the module's delete callback, so it runs only after the account
			// field has been cleared.
			pjSipModule.deleteAccount(accountId.getValue(), intent -> {
				accountId = null;
				a.run();
			});
		} else {
			a.run();
		}
	}

	@Override
	protected void disableBackend() {
		pjSipModule.close();
	}

	@Override
	protected boolean isAutoRegisterEnabled() {
		Context context = getContext();

		// Each call creates a fresh module and registers a fresh listener, replacing whatever the
		// field held before.
		this.pjSipModule = new PjSipModule(context);
		pjSipModule.registerEventListener(new MappedCallback(MappedCallback.map(
				"com.pellano.call.received",
				intent -> {
					onCallEstablished2(parseCallId(intent));
				}), MappedCallback.map("com.pellano.call.terminated",
						intent -> onCallEnded2(parseCallId(intent))),
				MappedCallback.map("com.pellano.call.changed", intent -> {
					CallId id = parseCallId(intent);
					PhoneCall c = findCall(id);

					JsonObject2 after;
					try {
						// Unparseable JSON falls back to an empty object, so the speaker flag
						// keeps its current value.
						after = new JsonObject2(intent.getStringExtra("json"));
					} catch (JsonException e) {
						after = new JsonObject2();
					}
					// If findCall returns anything other than a PjSipCall, including null, the
					// speaker update is skipped but the state change is still reported.
					if (c instanceof PjSipCall) {
						((PjSipCall) c).speakerOn = after.optBoolean("speaker",
								((PjSipCall) c).speakerOn);
					}

					onCallStateChanged(id, readState(intent), readError(intent));

				}), MappedCallback.map("com.pellano.registration.changed",
						intent -> setRegistrationStatus(
								readRegistrationResult(intent)))

		));
		Intent service = new Intent(context, PjSipService.class);
		ComponentName cname = context.startService(service);
		// startService returns null when the service cannot be found, and that is reported as
		// auto-register disabled.
		return cname != null;
	}

	@Override
	protected void placeCall(String contact,
			SipRegistrationListener2 listener) {
		CallSettingsDTO settings = new CallSettingsDTO();
		settings.setFlag(0);
		settings.setRequestKeyframeMethod(0);
		settings.setAudioCount(1);
		settings.setVideoCount(0);
		SipMessageDTO headers = new SipMessageDTO();

		// Everything but digits and plus signs is stripped before the scheme is added, e.g. "+1
		// (555) 010-2000" becomes "sip:+15550102000"; no domain is appended.
		contact = String.format("sip:%s",
				contact.replaceAll("[^\\d+]", ""));

		// Precondition: registration must have set accountId, since its value is read directly.
		pjSipModule.makeCall(accountId.getValue(), contact, settings, headers,
				intent -> {
					// An EXCEPTION message type gives the listener a null call and false; any
					// other type wraps the reported id in a new call.
					PjSipCall call = intent.getSerializableExtra(
							"type") == MessageTypes.EXCEPTION ? null
									: new PjSipCall(parseCallId(intent),
											generateCallId(), this.pjSipModule);
					listener.onRegistrationChanged(call, call != null);
				});
	}

	@Override
	protected void registerAccount(String username, String authUsername,
			String domain, int port, String password, String proxy,
			int regTimeout, String displayName) {
		AccountConfigurationDTO config = new AccountConfigurationDTO();

		config.username = username;
		config.authUsername = authUsername;
		config.domain = domain;
		config.password = password;
		config.proxy = proxy;
		config.port = port;
		// Transport is fixed to UDP, and regOnAdd makes registration start as soon as the account
		// is added.
		config.transport = "UDP";
		config.regTimeout = regTimeout;
		config.name = displayName;
		config.regOnAdd = true;

		pjSipModule.createAccount(config,
				new FilteredCallback("com.pellano.account.created", intent -> {
					int id = intent.getIntExtra("data", -1);
					// A missing id leaves accountId unchanged, so hasAccount reports the same as
					// before.
					if (id != -1) {
						accountId = new CallId(id);
					}
				}));
	}

}
