/*
 * Builds a JSON body with the company, user and pwd fields and posts it through ApiRequest,
 * passing the listener and context through to the response callback unchanged.
 */
package auth;

import json.JsonException;
import json.JsonObject2;

public class LoginRequest extends ApiRequest {
    public LoginRequest(String url) {
        super(url);
    }

    public void submit(String company, String user, String password, AccessListener listener,
                       Object context) {
        JsonObject2 jsonBody = new JsonObject2();
        try {
            jsonBody.put("company", company);
            jsonBody.put("user", user);
            jsonBody.put("pwd", password);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        post(jsonBody, listener, context);
    }
}
