package position;

import com.cyridor.driver.app.DriverApp;

import accuracy.LocationProvider;
import app.datagram.PacketSender;
import app.dispatch3.UserIdentity;
import app.jobs.ZoneTracker;
import device.state.DeviceStateUpdater;

/**
 * Sends the driver's position to the dispatch server over UDP for the session that is open: the
 * session manager gives the session's record id at login (0 at logout) and the server that takes
 * the reports, as the login reply names it.
 */
public class PositionReporter extends DeviceStateUpdater {
    private final ServerConfig serverConfig;

    public PositionReporter(LocationProvider gpsSource, PacketSender sender, ZoneTracker zones) {
        super(gpsSource, sender, zones);
        this.serverConfig = new ServerConfig(sender);
    }

    /**
     * 0 stops the reports. Another id starts them for the session the session manager holds, when
     * it is the session with that record id.
     */
    public void setSessionId(long recordId) {
        UserIdentity identity = null;
        if (recordId != 0) {
            UserIdentity session = DriverApp.getInstance().getSessionManager().getSession();
            if (session != null && session.recordId == recordId) {
                identity = session;
            }
        }
        schedule(identity);
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public static class ServerConfig {
        private final PacketSender sender;

        ServerConfig(PacketSender sender) {
            this.sender = sender;
        }

        /**
         * A null or unknown host falls back to the dispatch server's own address.
         */
        public void setServer(String host) {
            sender.resolveHost(host);
        }
    }
}
