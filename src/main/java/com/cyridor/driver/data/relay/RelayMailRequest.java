/*
 * Describes a mail to relay. Recipient, cc, subject and body default to empty strings and
 * attachments to an empty list. Each attachment carries a file name, content type and data string.
 */
package com.cyridor.driver.data.relay;

import java.util.ArrayList;
import java.util.List;

public class RelayMailRequest {
    public String recipient = "";
    public String cc = "";
    public String subject = "";
    public String body = "";
    public List<Attachment> attachments = new ArrayList<>();

    public static class Attachment {
        public String filename;
        public String content_type;
        public String data;
    }
}
