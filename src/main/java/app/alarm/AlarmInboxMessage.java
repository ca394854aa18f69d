/*
 * Wraps a chat message read from queue JSON and marks it as message type 2.
 */
package app.alarm;

import app.chat.ChatMessage;
import json.JsonObject2;

/**
 * A chat message sent through the message queue.
 */
public class AlarmInboxMessage extends AlarmMessage {

    private final ChatMessage message;

    public AlarmInboxMessage(JsonObject2 json) {
        super(2);
        // A blank message is built first and then read from the JSON.
        message = new ChatMessage(0, "", "", null, 0);
        message.readFrom(json);
    }

    public ChatMessage getPayload() {
        return message;
    }
}
