package com.cyridor.common.data.notify;

/**
 * One text message to a passenger's phone.
 */
public class TextMessage {
    public static class Message {
        public String body = "";
    }

    public String phone_number;
    public Message message = new Message();
}
