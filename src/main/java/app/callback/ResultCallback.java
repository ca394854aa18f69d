/*
 * Receives parsed data on success, or maps an error code to a status.
 */
package app.callback;

import json.JsonObject2;

public interface ResultCallback {
	public void onSuccess(String method, Object argument, JsonObject2 data);
	public int mapError(String method, Object argument, int errorCode);
}
