/*
 * Turns logged chat messages from other users into alerts: a short tone, and for messages that
 * need attention a pending id plus a popup activity or a system notification. It reacts to the
 * manager's MESSAGE_LOGGED events and keeps a FIFO of pending message ids, which popPending
 * drains. Screens can register as holders, which suppresses alerts for high-priority messages, or
 * as pending listeners, which are told of new pending ids instead of a popup opening.
 */
package app.messages2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.MessagePopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.ChatActivity;

import java.util.ArrayList;
import java.util.LinkedList;


import app.jobs.SessionManager;

import app.dispatch3.UserIdentity;

import app.chat.ChatMessage;

public class ChatNotifier implements MessageListener
{
    Context context;

    DriverApp app;
    SessionManager session;

    /**
     * The alert tone; it stays null when every creation attempt fails, and alerts are then silent.
     */
    MediaPlayer sound = null;
    /**
     * Ids awaiting display, oldest first; popPending discards the head and returns the next.
     */
    LinkedList<Integer> pendingIds = new LinkedList<Integer>();

    ArrayList<PendingListener> pendingListeners = new ArrayList<PendingListener>();
    /**
     * While any holder is registered, only messages with messageType 1 become pending.
     */
    ArrayList<Object> holders = new ArrayList<Object>();

    private NotificationManager notificationManager;

    public ChatNotifier(DriverApp app, SessionManager identity)
    {
        this.context = app;
        this.app = app;
        this.session = identity;

        // Tries to create the tone up to nine times, 10 ms apart, because create returns null on
        // failure.
        int tries = 0;
        while (sound == null && ++tries < 10)
        {
            sound = MediaPlayer.create(this.context, R.raw.message);
            if (sound == null)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {}
            }
        }

        // Channels exist only from API 26; below that notificationManager stays null, and posting
        // and cancelling do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Deleting and recreating the channel applies the settings given here, since an
            // existing channel keeps its earlier importance.
            notificationManager.deleteNotificationChannel("tc-chat-message");
            NotificationChannel channel = new NotificationChannel("tc-chat-message",
                    "chat",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("chat messages");
            notificationManager.createNotificationChannel(channel);
        }

    }

    private void cancelNotification()
    {
        if (notificationManager != null)
        {
            // 98 is the id postNotification uses, so this removes that notification.
            notificationManager.cancel(98);
        }
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK; msgindex
     * carries the message id.
     */
    private void openPopup(int msgIndex)
    {
        Intent messageNotifierIntent = new Intent(this.context.getApplicationContext(), MessagePopupActivity.class);
        messageNotifierIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_FROM_BACKGROUND
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        messageNotifierIntent.putExtra("msgindex", msgIndex);
        this.context.startActivity(messageNotifierIntent);
    }

    private void notifyPending(int event, int extra)
    {
        for (PendingListener l : this.pendingListeners)
        {
            l.onPendingChanged(event, extra);
        }
    }

    private void playSound()
    {
        if (sound != null)
        {
            sound.start();
        }
    }

    public void addHolder(Object holder)
    {
        if (!this.holders.contains(holder))
        {
            this.holders.add(holder);
        }
    }

    /**
     * prio 1 or more plays the tone. Messages with messageType 1, or with prio 2 or more while no
     * holder is registered, become pending. Without pending listeners they open the popup, or post
     * a notification on API 29 and later while the app is in the background, where activity starts
     * from the background are restricted. Otherwise listeners get event 1 with the id.
     */
    public void onMessage(ChatMessage m)
    {
        if(m.prio >= 1)
        {
            this.playSound();
        }

        if(m.messageType == 1 ||
                (holders.isEmpty() && m.prio >= 2))
        {
            pendingIds.add(m.id);
            if (pendingListeners.isEmpty())
            {
                if (Build.VERSION.SDK_INT >= 29 && !app.isForeground())
                {
                    postNotification(m);
                }
                else
                {
                    openPopup(m.id);
                }
            }
            else
            {
                notifyPending(1, m.id);
            }
        }
    }

    /**
     * Uses one fixed id, so each new message replaces the previous notification; tapping it opens
     * the chat screen with its parent stack.
     */
    void postNotification(ChatMessage message)
    {
        if (notificationManager == null)
        {
            return;
        }

        Intent intent = new Intent(app.getApplicationContext(), DriverApp.resolveAlias(ChatActivity.class));

        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);

        stackBuilder.addNextIntentWithParentStack(intent);

        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | flags);

        Notification notification = new NotificationCompat.Builder(app, "tc-chat-message")
                .setSmallIcon(R.drawable.ic_tab_chat)
                .setContentTitle(message.senderName)
                .setContentText(message.text)
                .setPriority(1)
                .setCategory("msg")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        notificationManager.notify(98, notification);
    }

    /**
     * Cancels the notification, drops the id at the head, and returns the next id, or 0 when none
     * remain. For example, with pending [5, 8] it removes 5 and returns 8; with [8] it returns 0.
     */
    public int popPending()
    {
        cancelNotification();
        if(!pendingIds.isEmpty())
        {
            pendingIds.removeFirst();
            if(!pendingIds.isEmpty())
            {
                return pendingIds.peek();
            }
        }
        return 0;
    }

    public int pollNextIndex()
    {
        return popPending();
    }

    public void addPendingListener(PendingListener listener)
    {
        addListener(listener);
    }

    public void removePendingListener(PendingListener listener)
    {
        removeListener(listener);
    }

    public int getPendingCount()
    {
        return pendingIds.size();
    }

    public void removeHolder(Object holder)
    {
        holders.remove(holder);
    }

    public void addListener(PendingListener listener)
    {
        if (!pendingListeners.contains(listener))
        {
            pendingListeners.add(listener);
        }
    }

    public void removeListener(PendingListener listener)
    {
        this.pendingListeners.remove(listener);
    }

    /**
     * Handles only MESSAGE_LOGGED, and does nothing when there is no identity or the message is
     * the user's own.
     */
    @Override
    public void onMessageEvent(MessageEvent event, Object data)
    {
        switch (event)
        {
            case MESSAGE_LOGGED:
            {
                if (data instanceof ChatMessage)
                {
                    ChatMessage cm = (ChatMessage)data;
                    UserIdentity auth = session.getIdentity();
                    int myId = (auth != null) ? auth.userId : -1;
                    if (auth != null && myId != cm.sender)
                    {
                        onMessage((ChatMessage)data);
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    public interface PendingListener
    {
        void onPendingChanged(int event, int index);
    }

}
