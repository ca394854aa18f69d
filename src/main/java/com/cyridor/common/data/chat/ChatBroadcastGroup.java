/*
 * Integer codes for who a chat broadcast reaches, with -1 meaning all.
 */
package com.cyridor.common.data.chat;

public class ChatBroadcastGroup {
    public static final int BROADCAST_NOONE = 0;
    public static final int BROADCAST_DRIVER = 1;
    public static final int BROADCAST_DISPATCH = 2;
    public static final int BROADCAST_ALL = -1;
}
