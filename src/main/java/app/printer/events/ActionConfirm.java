package app.printer.events;

import app.file.BaseFile;
import ct2.StatusEvent;

/**
 * Receives what a printer connection reports about files: each sent file's delivery and each file
 * received from the printer.
 */
public interface ActionConfirm {

    void onMessageDelivered(Object sender, StatusEvent msg);

    void onNewMessage(BaseFile message);
}
