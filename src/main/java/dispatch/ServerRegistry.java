/*
 * Keeps a static list of dispatch servers and the index of the one in use. It probes each server's
 * status and switches to a reachable one when results arrive. Each Server acts as its own status
 * callback. A result marks the server as reachable or failed, then either advances a
 * ServerNodeStepper passed as userData or triggers reselection. Whenever the selection changes, or
 * new servers are set, the static base URLs of the dispatch, user, zones and payments APIs are
 * rebuilt from currentBaseUrl.
 */
package dispatch;

import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.callback.UrlService;

import auth.ServerNodeStepper;

import json.JsonObject2;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerRegistry {
    /**
     * Sends a GET to "user" with the query "get=serverstatus", relative to the base URL it was
     * built with.
     */
    public static class ServerStatusApi extends UrlService {
        protected ServerStatusApi(String baseUrl, ErrorListener errorListener) {
            super(baseUrl, errorListener);
        }

        public void requestStatus(ResultCallback callback, Object userData) {
            get("user", "get=serverstatus", callback, userData);
        }
    }

    public static class Server implements ResultCallback {
        String scheme = "https";
        String host;
        String port = "";
        InetAddress address = null;

        ServerStatusApi api;
        /**
         * No-op listener, so errors and status codes seen by the status API are not acted on here.
         */
        ErrorListener el = new ErrorListener() {

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onStatus(int statusCode) {
            }
        };

        String baseUrl;
        // 0 = not checked yet, 1 = reachable, 2 = failed
        public int status = 0;

        /**
         * Uses the default "https" scheme.
         */
        public Server(String connectionString) {
            setAddress(scheme, connectionString);
            api = new ServerStatusApi(baseUrl + "/DispatchApp/", el);
        }

        public Server(String scheme, String host, String port) {
            this.scheme = scheme;
            this.host = host;
            this.port = port;
            baseUrl = this.scheme + "://" + this.host + this.port;
            api = new ServerStatusApi(baseUrl + "/DispatchApp/", el);
        }

        public Server(String scheme, String connectionString) {
            setAddress(scheme, connectionString);
            api = new ServerStatusApi(baseUrl + "/DispatchApp/", el);
        }

        private void setAddress(String scheme, String connectionString) {
            this.scheme = scheme;
            // "h:8080" gives host "h" and port "8080"; anything after a second colon is dropped;
            // "h" keeps the empty port and adds no colon.
            String arr[] = connectionString.split(":");
            if (arr.length >= 2) {
                host = arr[0];
                port = arr[1];
            } else {
                host = connectionString;
            }
            baseUrl = this.scheme + "://" + this.host;
            if (port.length() > 0) baseUrl += ":" + this.port;
        }

        public void checkStatus() {
            api.requestStatus(this, null);
        }

        @Override
        public void onSuccess(String url, Object userData, JsonObject2 jo) {
            // Set before notifying, so selectServer sees this server as reachable.
            status = 1;
            if (userData != null && userData instanceof ServerNodeStepper) {
                ((ServerNodeStepper) userData).markNodeResult();
            } else {
                selectServer(false);
            }
        }

        @Override
        public int mapError(String url, Object userData, int errorCode) {
            status = 2;
            if (userData != null && userData instanceof ServerNodeStepper) {
                ((ServerNodeStepper) userData).markNodeResult();
            } else {
                selectServer(false);
            }
            return errorCode;
        }

        public String toString() {
            return baseUrl;
        }
    }

    static {
        // An empty array lets currentBaseUrl return null before setServers is called.
        servers = new Server[0];
    }

    public static void setServers(Server servers[]) {
        ServerRegistry.servers = servers;
        selectServer(true);
    }

    // Status checks run at most once every two minutes
    public static void checkAllServers() {
        // lastRefresh starts at 0, so the first call always runs the checks.
        if (lastRefresh < System.currentTimeMillis() - 120000) {
            lastRefresh = System.currentTimeMillis();
            for (int i = 0; i < servers.length; ++i) {
                servers[i].checkStatus();
            }
        }

    }

    /**
     * Picks the first server with status 1, or keeps the current index if none. The min clamps an
     * index left over from a longer array, e.g. index 3 with two servers becomes 1. currentIndex
     * must be set before the API base paths are rebuilt, since they read currentBaseUrl.
     */
    private static void selectServer(boolean forced) {
        int newCurrent = currentIndex;
        for (int i = 0; i < servers.length; ++i) {
            if (servers[i].status == 1) {
                newCurrent = i;
                break;
            }
        }
        if (servers.length > 0 && (forced || newCurrent != currentIndex)) {
            currentIndex = Math.min(newCurrent, servers.length - 1);
            ServerRegistry.Server cur = servers[currentIndex];
            // Drops the cached lookup so currentAddress resolves the newly selected host.
            cur.address = null;

            DispatchApi.initBasePath();
            UserApi.updateUserUrl();
            ZonesApi.updateZonesUrl();
            DispatchPaymentsApi.initBasePath();
        }
    }

    static private Server servers[];

    public static String currentBaseUrl() {
        if (servers.length > 0) return servers[currentIndex].baseUrl;
        else return null;
    }

    /**
     * Requires at least one server. The DNS lookup runs once and is cached until the next
     * selection.
     */
    public static InetAddress currentAddress() throws UnknownHostException {
        Server cur = servers[currentIndex];
        if (cur.address == null) {
            cur.address = InetAddress.getByName(cur.host);
        }
        return cur.address;
    }

    private static int currentIndex = 0;
    static long lastRefresh = 0;
}
