/*
 * Sends SMS messages through the platform SmsManager, both for MessageSender and for notifications
 * fetched from the dispatch server, and tracks each one until a result broadcast reports success.
 * init creates the single instance and registers it as MessageSender's gateway. send and
 * requestMessages both end in dispatchMessage, which queues the item, splits its text and hands
 * the parts to SmsManager with PendingIntents tagged by the item id. TextMessageBroadcastReceiver
 * sends those ids back to onSmsResult, which drops the item on RESULT_OK. Listeners are notified
 * after every dispatch attempt and every result.
 */
package com.cyridor.envelope.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;

import actions.ActionParser;

import com.cyridor.common.data.notify.TextMessage;
import com.cyridor.common.data.notify.TextMessages;
import com.cyridor.driver.app.DriverApp;

import dispatch.DispatchApi;

import app.callback.ResultCallback;

import app.dispatch.ui.MessageSender;

import app.serialize.JsonMapper;

import json.JsonObject2;

import java.util.ArrayList;

import queue.KeyValue;
import queue.QueueItem;

public class TextMessageManager implements MessageSender.SmsGateway {
	private static TextMessageManager instance;
	private final ArrayList<ChangeListener> listeners = new ArrayList<>();
	private DriverApp app;
	/**
	 * Items handed to SmsManager and not yet reported successful, touched only through the
	 * synchronized helpers.
	 */
	private final ArrayList<QueueItem> queuedMessages = new ArrayList();
	/**
	 * Rebuilt on every dispatch with one entry per message part, because sendMultipartTextMessage
	 * takes lists that run parallel to the parts.
	 */
	private ArrayList<PendingIntent> sentIntents = new ArrayList<>();
	private ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
	private DispatchApi client;
	/**
	 * Server timestamp from the last notification reply, passed back on the next request; 0 before
	 * the first reply.
	 */
	private long lastTimestamp = 0;

	public interface ChangeListener {
		public void onChanged();
	}

	public TextMessageManager(Context context) {
		// The context must be the DriverApp instance, or this cast throws ClassCastException.
		this.app = (DriverApp) context;
		this.client = new DispatchApi(this.app.getErrorToaster());
	}

	public static TextMessageManager getInstance() {
		return instance;
	}

	/**
	 * Searches the given lists in order and returns the first item whose id matches, or null if
	 * none does.
	 */
	private synchronized QueueItem findMessage(int id, ArrayList<QueueItem>... stages) {
		for (ArrayList<QueueItem> queue : stages) {
			for (QueueItem item : queue) {
				if (item.id == id) {
					return item;
				}
			}
		}

		return null;
	}

	private void notifyListeners() {
		for (ChangeListener listener : this.listeners) {
			listener.onChanged();
		}
	}

	private void onSmsResult(int id, int resultCode) {
		// A broadcast without an id extra arrives as 0 and is ignored.
		if (id > 0) {

			// The sent and the delivered broadcasts both arrive here with the same id, so the
			// first OK removes the item, and any other result code leaves it queued.
			if (resultCode == Activity.RESULT_OK) {
				QueueItem item = findMessage(id, queuedMessages);
				if (item != null) removeMessage(item, queuedMessages);
			}


			notifyListeners();
		}
	}

	private synchronized void removeMessage(QueueItem item, ArrayList<QueueItem> stage) {
		stage.remove(item);
	}

	private synchronized void addIfAbsent(QueueItem item, ArrayList<QueueItem> stage) {
		// Membership is checked with equals, so dispatching an item that is already queued adds no
		// duplicate.
		if (!stage.contains(item)) {
			stage.add(item);
		}
	}

	private void sendMessage(KeyValue message) {
		QueueItem item = new QueueItem(message);
		dispatchMessage(item);
	}

	private void dispatchMessage(QueueItem item) {
		// Both intents carry the item id as extra and request code so the receiver can match a
		// result to its queued item. FLAG_IMMUTABLE is passed only on API 23 and later.
		final Intent sentIntent = new Intent(this.app, TextMessageBroadcastReceiver.class);
		sentIntent.putExtra("id", item.id);
		PendingIntent sentPI = PendingIntent.getBroadcast(app, item.id, sentIntent, (Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);
		final Intent deliveredIntent = new Intent(this.app, TextMessageBroadcastReceiver.class);
		deliveredIntent.putExtra("id", item.id);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(app, item.id, deliveredIntent, (Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);

		try {
			addIfAbsent(item, queuedMessages);

			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(item.payload.value);
			this.sentIntents.clear();
			deliveredIntents.clear();
			// Every part reuses the same two intents, so each part reports under the one item id.
			for(int i = 0; i < parts.size(); i++) {
				this.sentIntents.add(i, sentPI);
				deliveredIntents.add(i, deliveredPI);
			}

			smsManager.sendMultipartTextMessage(item.payload.name, null, parts, sentIntents, deliveredIntents);
		} catch (Exception ex) {
			// A failed hand-off undoes the queueing, and listeners are still notified below.
			removeMessage(item, queuedMessages);
			ex.printStackTrace();
		}


		notifyListeners();
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new TextMessageManager(context);
			MessageSender.sender = instance;
		}
	}

	@Override
	public void send(String recipientPhoneNumber, String message) {
		sendMessage(new KeyValue(recipientPhoneNumber, message));
	}


	public void requestMessages(long clientId) {
		// lastTimestamp goes out with the request and is replaced by the reply's ts before any
		// message is sent.
		this.client.getClientNotify(clientId, this.lastTimestamp, new ResultCallback() {
			@Override
			public int mapError(String action, Object request, int code) {
				return 0;
			}
			@Override
			public void onSuccess(String action, Object request, JsonObject2 response) {
				if (action.equals(ActionParser.GET_CLIENTNOTIFY.action)) {
					try {
						// If mapping fails, the whole batch is dropped and lastTimestamp stays
						// unchanged.
						TextMessages messages = JsonMapper.fromJsonNode(response, TextMessages.class);
						TextMessageManager.this.lastTimestamp = messages.ts;

						for (TextMessage msg : messages.sms) {
							// Each message has its own try, so one failure does not stop the rest.
							try {
								TextMessageManager.this.sendMessage(new KeyValue(msg.phone_number, msg.message.body));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception requestEx) {
						requestEx.printStackTrace();
					}
				}
			}
		});
	}

	public static class TextMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", 0);
			// getResultCode returns the code the SMS framework set on this broadcast. The static
			// receiver reaches the manager only through the singleton, so init must have run
			// first.
			TextMessageManager.getInstance().onSmsResult(id, getResultCode());
		}
	}

}
