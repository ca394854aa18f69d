package api;

import java.util.HashMap;
import java.util.Map;

/**
 * The user routes of the dispatch server ("/DispatchApp/user"). Each constant holds the method name
 * sent to the server (the part of its own name after GET_ or POST_, in lower case); parse turns the
 * name that comes back with a result into its constant, and an unknown or null name gives UNKNOWN.
 */
public enum ApiRoute {
    GET_BANK_ACCOUNT("bank_account"),
    GET_BANK_ACCOUNT_TRANSACTIONS("bank_account_transactions"),
    GET_JWT("jwt"),
    GET_MYCOMPANYINFO("mycompanyinfo"),
    GET_MYDRIVERINFO("mydriverinfo"),
    GET_MYUSERINFO("myuserinfo"),
    GET_PERMITS("permits"),
    GET_SHIFTSTARTINFO("shiftstartinfo"),
    POST_DEVICELOGIN("devicelogin"),
    POST_DRIVERSETUP("driversetup"),
    POST_DRIVERSIGNUP("driversignup"),
    POST_LOGOUT("logout"),
    POST_PERMIT("permit"),
    POST_PING("ping"),
    POST_REPORTEMAILREQUEST("reportemailrequest"),
    POST_UPDATEROLES("updateroles"),
    UNKNOWN("");

    public final String path;

    private static final Map<String, ApiRoute> BY_PATH = new HashMap<>();

    static {
        for (ApiRoute r : values()) {
            if (r != UNKNOWN) BY_PATH.put(r.path, r);
        }
    }

    ApiRoute(String path) {
        this.path = path;
    }

    public static ApiRoute parse(String path) {
        if (path == null) return UNKNOWN;
        ApiRoute r = BY_PATH.get(path);
        return r != null ? r : UNKNOWN;
    }
}
