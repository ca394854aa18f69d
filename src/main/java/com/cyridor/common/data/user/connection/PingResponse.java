/*
 * Ping reply carrying message statistics, with state_age defaulting to -1.
 */
package com.cyridor.common.data.user.connection;

public class PingResponse {
    public MessageStats msg_stats = new MessageStats();
    public long state_age = -1;
}
