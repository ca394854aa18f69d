/*
 * Callback that receives a MessageEvent kind together with an untyped payload object.
 */
package app.messages2;

public interface MessageListener {
	void onMessageEvent(MessageEvent messageEvent, Object obj);
}
