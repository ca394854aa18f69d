/*
 * Sends SMS through the legacy GSM SmsManager without sent or delivery callbacks, so failures are
 * not reported.
 */
package app.dispatch.ui;

import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SmsSender2 implements MessageSender.SmsGateway
{


    @Override
    public void send(String recipient, String message)
    {
        SmsManager smsManager=SmsManager.getDefault();
        if(smsManager!=null)
        {
            // Up to 140 characters go as one message; longer text is split by divideMessage and
            // sent multipart.
            if(message.length()<=140)
            {
                smsManager.sendTextMessage(recipient,null,message,null,null);
            }
            else
            {
                ArrayList<String> ms=smsManager.divideMessage(message);
                smsManager.sendMultipartTextMessage(recipient, null, ms, null, null);
            }
        }
    }
}
