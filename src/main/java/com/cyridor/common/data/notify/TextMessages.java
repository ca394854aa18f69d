package com.cyridor.common.data.notify;

import java.util.ArrayList;
import java.util.List;

/**
 * Text messages the server asks the app to send to passengers ("clientnotify"), and the server
 * time of the answer, from which the next request continues.
 */
public class TextMessages {
    public long ts = 0;
    public List<TextMessage> sms = new ArrayList<>();
}
