/*
 * Builds the JSON requests of the user service on the current dispatch server: logins by company,
 * email or token, logout, role updates, account, company, driver and permit queries, driver setup
 * and sign-up, permits, pings and mail requests. Every method fills a JsonObject2 and hands it to
 * the inherited post or get with the caller's ResultCallback and cdata. Most paths come from
 * ApiRoute; a few are literal. The base URL is a static string shared by all instances.
 * ServerRegistry rewrites it through updateUserUrl whenever it selects a server.
 */
package dispatch;

import app.callback.ErrorListener;
import app.callback.JsonService;
import app.callback.ResultCallback;

import app.dispatch3.User;
import app.dispatch3.Vehicle;

import api.ApiRoute;

import config.BuildFlags;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.report.ReportApi;
import com.cyridor.driver.data.relay.RelayMailRequest;

import json.JsonException;
import json.JsonObject2;

import java.io.IOException;

public class UserApi extends JsonService {
    /**
     * Null until updateUserUrl runs, which ServerRegistry does when a server is selected.
     */
    static String userUrl = null;

    @Override
    protected String getBaseUrl() {
        return userUrl;
    }

    public UserApi(ErrorListener el) {
        super(el);
    }

    public static void updateUserUrl() {
        // If ServerRegistry has no servers, currentBaseUrl is null and the string starts with
        // "null".
        userUrl = ServerRegistry.currentBaseUrl() + "/DispatchApp/user";
    }

    public void loginWithCompany(String company, String user, String pwd, JsonObject2 extra,
                                 ResultCallback callback, Object cdata) {
        try {
            // 9 when extended roles are enabled, 1 otherwise; it is sent unchanged as the
            // requested roles.
            int roles = BuildFlags.extendedRoles ? 9 : 1;
            int reqRoles = roles;

            JsonObject2 jo = new JsonObject2();
            jo.put("company", company);
            jo.put("user", user);
            jo.put("pwd", pwd);
            jo.put("roles", reqRoles);
            // Every login body sends api 2 and passes extra through as given.
            jo.put("api", 2);
            jo.put("extra", extra);
            post(ApiRoute.POST_DEVICELOGIN.path, jo, callback, cdata);
        } catch (JsonException je) {
            // On a JsonException only a stack trace is printed; no request is sent and the
            // callback is not called.
            je.printStackTrace();
        }
    }

    public void loginWithEmail(String email, String pwd, JsonObject2 extra,
                               ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            jo.put("email", email);
            jo.put("pwd", pwd);
            // Email and token logins always request roles 9, regardless of BuildFlags.
            jo.put("roles", 9);
            jo.put("api", 2);
            jo.put("extra", extra);
            post(ApiRoute.POST_DEVICELOGIN.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }

    public void logout(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        // An empty body; the request needs no fields.
        post(ApiRoute.POST_LOGOUT.path, jo, callback, cdata);
    }

    public void loginWithToken(String token, JsonObject2 extra,
                               ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            jo.put("token", token);
            jo.put("roles", 9);
            jo.put("api", 2);
            jo.put("extra", extra);
            post(ApiRoute.POST_DEVICELOGIN.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }

    public void updateRoles(int rolesMask, int roles, ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            // Sends both mask and roles.
            jo.put("mask", rolesMask);
            jo.put("roles", roles);
            post(ApiRoute.POST_UPDATEROLES.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }

    public void getBankAccount(ResultCallback callback, Object cdata) {
        // Parameterless query: an empty object is passed as the request data.
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_BANK_ACCOUNT.path, jo, callback, cdata);
    }

    public void getBankAccountTransactions(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_BANK_ACCOUNT_TRANSACTIONS.path, jo, callback, cdata);
    }

    public void getJwt(String sub, ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            // The sub value is the only request parameter.
            jo.put("sub", sub);
            get(ApiRoute.GET_JWT.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }

    public void getMyCompanyInfo(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_MYCOMPANYINFO.path, jo, callback, cdata);
    }

    public void getMyDriverInfo(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_MYDRIVERINFO.path, jo, callback, cdata);
    }

    public void getMyUserInfo(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_MYUSERINFO.path, jo, callback, cdata);
    }

    public void getPermits(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_PERMITS.path, jo, callback, cdata);
    }

    /**
     * Literal path instead of an ApiRoute constant.
     */
    public void requestSessionOtp(ResultCallback callback, Object cdata) {
        get("session-otp", new JsonObject2(), callback, cdata);
    }


    public void getShiftStartInfo(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        get(ApiRoute.GET_SHIFTSTARTINFO.path, jo, callback, cdata);
    }

    public void setupDriver(User user, Vehicle vehicle, String pwd, ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            JsonObject2 ju = user.toJson();
            // Password and vehicle are optional here and are left out when null.
            if (pwd != null) {
                ju.put("pwd", pwd);
            }
            jo.put("user", ju);
            if (vehicle != null) {
                jo.put("vehicle", vehicle.toJson());
            }
            post(ApiRoute.POST_DRIVERSETUP.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }

    public void signUpDriver(User user, Vehicle vehicle, String pwd, ResultCallback callback,
                             Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            JsonObject2 ju = user.toJson();
            // Here user, pwd and vehicle are all used unconditionally, so vehicle must be
            // non-null.
            ju.put("pwd", pwd);
            jo.put("user", ju);
            jo.put("vehicle", vehicle.toJson());
            post(ApiRoute.POST_DRIVERSIGNUP.path, jo, callback, cdata);
        } catch (JsonException je) {
            je.printStackTrace();
        }
    }


    public void postPermit(UsageBlock block, String comment, ResultCallback callback, Object cdata) {
        try {
            JsonObject2 jo = new JsonObject2();
            // Serializes with the Jackson mapper, then reparses into JsonObject2 so the block
            // nests as an object, not a string.
            jo.put("block", new JsonObject2(CommonJSONMapper.get().writeValueAsString(block)));
            jo.put("comment", comment);
            post(ApiRoute.POST_PERMIT.path, jo, callback, cdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ping(ResultCallback callback, Object cdata) {
        JsonObject2 jo = new JsonObject2();
        post(ApiRoute.POST_PING.path, jo, callback, cdata);
    }


    public void sendReportEmail(ReportApi.UserReportEmailRequest data, ResultCallback callback, Object cdata) {
        try {
            // Same round trip: the request object is serialized and reparsed, so its fields become
            // the top-level body.
            post(ApiRoute.POST_REPORTEMAILREQUEST.path, new JsonObject2(CommonJSONMapper.get().writeValueAsString(data)), callback, cdata);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public void sendRelayMail(RelayMailRequest data, ResultCallback callback, Object cdata) {
        try {
            // Literal path; any failure is only logged.
            post("relay-mail", new JsonObject2(CommonJSONMapper.get().writeValueAsString(data)), callback, cdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
