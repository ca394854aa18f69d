/*
 * Parses a JSON reply envelope: retcode 0 means success and requires data, while any other code
 * keeps optional data and err_msg.
 */
package app.callback;

import json.JsonObject2;

public class ApiResponse2 {

	public int retCode = 1;
	public JsonObject2 data = null;
	public String errMsg = null;

	public ApiResponse2() {

	}

	public ApiResponse2(JsonObject2 jobj) {
		this.retCode = jobj.optInt("retcode", 1);
		if (this.retCode == 0)
			this.data = jobj.getJsonObject("data");
		else {
			this.data = jobj.optJsonObject("data");
			this.errMsg = jobj.optString("err_msg");
		}

	}

}
