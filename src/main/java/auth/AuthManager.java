/*
 * Logs a driver in against a list of server nodes. With caching enabled, login gets a node
 * configuration either from the local database or from the access endpoint. A ServerNodeStepper
 * walks that configuration, and for each READY node the registry is pointed at that node and
 * SessionManager is asked to log in. Failures of the access request, stepper states and session
 * events all lead to a retry, a move to the next node, or an error sent to the callback. The
 * authorizing flag gates all four listener callbacks, so once endAuthorization clears it, later
 * events are ignored. setEndpoint must run before login, because both the cache key and the login
 * request are built from the endpoint.
 */
package auth;

import dispatch.ServerRegistry;

import com.cyridor.dispatch.R;

import app.dispatch3.BitUtils;
import app.dispatch3.Md5Hasher;
import app.galmemex.DispatchDatabase;
import app.jobs.SessionManager;
import app.serialize.CrashReporter;
import util.codec.Hex;
import json.JsonException;
import json.JsonObject2;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthManager implements ServerNodeStepper.StepperListener, SessionManager.SessionListener {
    protected static Logger log = LoggerFactory.getLogger("com.cyridor.driver.auth.AuthManager");

    public static class Endpoint {
        public String baseUrl;
        public String host;
        public Endpoint(String baseUrl, String host) {
            this.baseUrl = baseUrl;
            this.host = host;
        }
        public String getBaseUrl() {
            return baseUrl + "://" + host;
        }
    }

    private SessionManager sessionManager;
    private DispatchDatabase cache;
    private Endpoint endpoint;
    private LoginRequest loginRequest;
    private AuthCallback callback;
    private ServerNodeStepper stepper;
    private Credentials credentials;
    private boolean authorizing;
    /**
     * cacheEnabled starts false, so login skips this whole flow until setCacheEnabled(true) is
     * called.
     */
    private boolean useCachedData = true;
    private boolean cacheEnabled;
    private static String cachePrefix = "cuserv_";

    public AuthManager(SessionManager sessionManager, DispatchDatabase cache) {
        this.sessionManager = sessionManager;
        sessionManager.addListener(this);
        this.cache = cache;
    }



    private String cacheKey(String company, String url) {
        // hex-encoded hash of the whitespace-stripped company and URL
        String serverCode = Hex.toHex(Md5Hasher.instance.hash((company + url).replaceAll("\\s", "").getBytes(Charset.forName("UTF-8"))));

        return cachePrefix + serverCode;
    }

    /**
     * Sends the failure to the callback first, then ends authorization, which clears both
     * authorizing and the callback; any later failure in the same attempt therefore reaches no
     * callback and events are ignored.
     */
    private void showError(int code, int... data) {
        if (callback != null) callback.onAuthorizationFailed(code, data);
        endAuthorization();
    }

    /**
     * Receives the result of the access POST; the context is the Credentials object that login or
     * retry passed in.
     */
    private AccessListener accessListener = new AccessListener() {
        @Override
        public void onSuccess(String tag, JsonObject2 response, Object context) {
            if (authorizing && context != null && context instanceof Credentials) {
                try {
                    Credentials cred = (Credentials) context;
                    // only the node configuration is cached
                    String[] dataToKeep = {"alt_domains", "domain", "redirect_url"};
                    JsonObject2 reducedTypeMap = new JsonObject2(response, dataToKeep);
                    String cacheKey = cacheKey(cred.company, endpoint.getBaseUrl());
                    log.info("Caching data " + reducedTypeMap + " for company '" + cred.company + "' with key " + cacheKey);
                    cache.saveJson(cacheKey, reducedTypeMap, new Long(0));

                    log.info("Setting up ServerNodeStepper from data " + reducedTypeMap);
                    // The full response, which may carry a token, is loaded rather than the
                    // reduced copy. loadConfig advances synchronously, so onStateChanged and
                    // performLogin can run before this method returns.
                    stepper.loadConfig(response, false);
                } catch (JsonException je) {
                    log.info("Failed to process successful access response", je);
                    showError(R.string._error_failed_to_process_server_response);
                    CrashReporter.logException(je);
                    je.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String tag, int errorCode, int statusCode, JsonObject2 response, Object context) {
            if (authorizing) {
                String errorMsg = null;
                String reason = "Undefined";
                boolean hasHandledError = true;
                int retCode = -1;
                if (response != null) {
                    retCode = response.optInt("retcode", -1);
                    errorMsg = response.optString("message", null);
                }
                if (errorCode == 0) {
                    if (retCode >= 0) {
                        // Example: retcode 0x30000 passes the first mask test and is reported as a
                        // wrong password. A non-negative retcode that matches none of the tests
                        // falls through to the generic error below.
                        if ((retCode & 0x30000) == 0x30000 ||
                                (retCode & 0x210000) == 0x210000 ||
                                BitUtils.intersects(retCode, 0x220000)) {
                            showError(R.string.error_wrong_password);
                            reason = "Wrong email or password";
                        } else if (BitUtils.intersects(retCode, 0x00010000)) {
                            showError(R.string._error_wrong_api_version);
                            reason = "Wrong API version";
                        } else {
                            hasHandledError = false;
                        }
                        // the server's message takes precedence over the local reason
                        if (errorMsg == null || errorMsg.length() <= 0) {
                            errorMsg = reason;
                        }
                    } else if (statusCode == 401) {
                        showError(R.string.error_wrong_password);
                        errorMsg = "Wrong password or api version";
                    } else {
                        errorMsg = "Undefined";
                        hasHandledError = false;
                    }
                }
                else if (errorCode == 0x00004000) {
                    showError(R.string._error_malformed_server_response);
                    errorMsg = "Malformed server response";
                } else if (errorCode == 0x00008000) {
                    showError(R.string._error_failed_to_reach_server);
                    errorMsg = "Failed to reach server";
                } else {
                    errorMsg = "Undefined";
                    hasHandledError = false;
                }
                // Each path through onFailure makes exactly one showError call; unrecognised cases
                // pass errorCode and statusCode as data to the generic message.
                if (!hasHandledError) {
                    showError(R.string._error_unknown, errorCode, statusCode);
                }
                log.info("Failed access to " + endpoint.getBaseUrl() + " login (Reason: " + errorMsg + ", Result: " + errorCode + ", HTTPStatus: " + statusCode + ", Response: " + response + ")");
            }
        }
    };

    /**
     * Called synchronously from stepper.setState. UPDATING is ignored because advance always
     * passes through it before reaching READY or EXHAUSTED.
     */
    @Override
    public void onStateChanged() {
        if (authorizing) {
            switch (stepper.state) {
                case READY:
                    updateTargetAddress();
                    performLogin();
                    break;
                case FAILED:
                    retry();
                    break;
                case EXHAUSTED:
                    log.info("ServerNodeStepper is EXHAUSTED");
                    showError(R.string.node_unable_to_reach_server_node);
                    break;
                case UPDATING:
                default:
                    break;
            }
        }
    }

    public void beginAuthorization() {
        log.info("Began authorization");
        authorizing = true;
        if (callback != null) callback.onAuthorizationBegan();
    }

    /**
     * Unlike endAuthorization, this also drops the stepper and credentials.
     */
    public void reset() {
        endAuthorization();
        callback = null;
        stepper = null;
        credentials = null;
    }

    public void endAuthorization() {
        log.info("Ended authorization");
        authorizing = false;
        // The callback is told before it is cleared, so it sees exactly one end notice.
        if (callback != null) callback.onAuthorizationEnded();
        callback = null;

    }

    /**
     * With caching disabled, this logs in directly: there is no callback, stepper or authorizing
     * flag, and the given callback is never used. Otherwise authorizing must be set before the
     * config is loaded, because loadConfig can synchronously reach onStateChanged, which checks
     * that flag.
     */
    public void login(String company, String email, String password, AuthCallback callback) {
        if (!cacheEnabled) {
            sessionManager.loginWithCompany(company, email, password);
            return;
        }
        this.callback = callback;
        this.beginAuthorization();
        this.stepper = new ServerNodeStepper(this, company);
        this.credentials = new Credentials(company, email, password);
        String cacheKey = cacheKey(company, endpoint.getBaseUrl());
        log.info("Attempting to load cached data for company '" + company + "' with key " + cacheKey);
        JsonObject2 cachedData = cache.loadJson(cacheKey, new Long(0));
        // When useCachedData is false, a fresh access request is made even if cached data exists.
        if (cachedData != null && useCachedData) {
            log.info("Setting up ServerNodeStepper from cached data " + cachedData);
            stepper.loadConfig(cachedData, true);
        } else {
            log.info("Accessing " + endpoint.getBaseUrl() + " login");
            loginRequest.submit(company, email, password, accessListener, credentials);
        }
    }

    /**
     * The first retry after a cached configuration asks the server for a new one; consumeFromCache
     * returns true only once. After that, each retry steps to the next node. Example: a cached
     * config has two nodes and the first login fails, so a fresh request loads a server config
     * with fromCache false, and later failures advance through its nodes until EXHAUSTED.
     */
    public void retry() {
        if (stepper.consumeFromCache()) {
            log.info("Accessing " + endpoint.getBaseUrl());
            loginRequest.submit(credentials.company, credentials.user, credentials.password, accessListener, credentials);
        } else {
            stepper.advance();
        }
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
        // Replaces the login request, so a new endpoint takes effect for the next submit.
        this.loginRequest = new LoginRequest(endpoint.getBaseUrl() + "/AdminService/v1/auth/user");
    }

    public void setCacheEnabled(boolean value) {
        this.cacheEnabled = value;
    }

    public void setUseCachedData(boolean value) {
        this.useCachedData = value;
    }

    @Override
    public void onEvent(int type, Object data) {
        if (authorizing) {
            // 11: login succeeded, 10: login failed
            switch (type) {
                case 11: {
                    // Authorization ends only when a session really exists; otherwise the event is
                    // ignored.
                    if (sessionManager.hasSession()) {
                        log.info("Successful login!");
                        endAuthorization();
                    }
                    break;
                }
                case 10: {
                    log.info("Failed login to " + stepper.currentNode() + "!");
                    if (data != null && data instanceof Integer) {
                        // Example: data 0x30005 masks to 0x30000 and is reported as a wrong
                        // password with no retry; 0x20000 is neither excluded value, so it
                        // triggers retry.
                        int retCode = ((Integer) data).intValue() & 0xfff0000;
                        if (retCode != 0x00010000 && retCode != 0x00030000) {
                            retry();
                        } else {
                            log.info("Wrong password or api version!");
                            showError(R.string.error_wrong_password);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * A token from the server configuration takes precedence over stored credentials.
     */
    public void performLogin() {
        if (stepper.token != null) {
            log.info("Token login to " + stepper.currentNode());
            sessionManager.loginWithToken(stepper.token);
        } else if (credentials != null) {
            log.info("Normal login to " + stepper.currentNode());
            sessionManager.loginWithCompany(credentials.company, credentials.user, credentials.password);
        }
    }

    public void updateTargetAddress() {
        log.info("Updating target address (current node) " + stepper.currentNode());
        // Replaces the registry with only the current node, so the following session login targets
        // that node.
        ServerRegistry.setServers(new ServerRegistry.Server[]{stepper.currentNode()});
    }

    public static class Credentials {
        public String company;
        public String user;
        public String password;

        public Credentials(String company, String user, String password) {
            this.company = company;
            this.user = user;
            this.password = password;
        }
    }

    public interface AuthCallback {
        void onAuthorizationFailed(int resourceId, int... data);
        void onAuthorizationBegan();
        void onAuthorizationEnded();
    }
}
