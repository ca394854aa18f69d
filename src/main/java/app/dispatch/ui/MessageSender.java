/*
 * Picks one SMS gateway once, when the class loads: platform API levels below 4 get SmsSender2 and
 * later ones get SmsSender, and all callers share it through sender.
 */
package app.dispatch.ui;

import android.os.Build;

public abstract class MessageSender
{
    public interface SmsGateway
    {
        public void send(String recipient, String message);
    }

    private static SmsGateway createSender()
    {
        if(new Integer(Build.VERSION.SDK)<4)
        {
            return new SmsSender2();
        }
        else
        {
            return new SmsSender();
        }
    }

    public static SmsGateway sender=createSender();
}
