package app.dispatch.ui;

import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsSender implements MessageSender.SmsGateway {

    public SmsSender() {

    }

    /**
     * Sends an SMS to a recipient. Any send failures are ignored.
     *
     * @param phoneNumber the number to send the SMS to
     * @param text the message
     */
    @Override
    public void send(String phoneNumber, String text) {
        SmsManager smsManager = SmsManager.getDefault();
        if (smsManager != null) {
            ArrayList<String> messages = smsManager.divideMessage(text);
            smsManager.sendMultipartTextMessage(phoneNumber, null, messages, null, null);
        }
    }
}
