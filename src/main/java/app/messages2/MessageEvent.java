/*
 * Lists the event kinds passed to MessageListener.onMessageEvent alongside a payload.
 */
package app.messages2;

public enum MessageEvent {
	MESSAGE_REMOVED,
	MESSAGE_LOGGED,
	MESSAGE_LOG_INITIALIZED,
	MESSAGE_TEMPLATES_CHANGED,
	UPDATED_UNSEEN_AMOUNT,
}
