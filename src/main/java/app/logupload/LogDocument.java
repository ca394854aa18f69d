/*
 * Plain data holder for one uploaded log; toJson turns the document and its nested LogMeta into
 * JsonObject2 trees with snake_case keys. meta must be set before toJson, which calls meta.toJson
 * directly.
 */
package app.logupload;

import json.JsonObject2;

public class LogDocument {
	public int unixTime;
	public String log;
	public LogMeta meta;
	public String version;

	public JsonObject2 toJson() {
		JsonObject2 json = new JsonObject2();
		json.put("unix_time", unixTime);
		json.put("log", log);
		json.put("meta", meta.toJson());
		json.put("version", version);
		return json;
	}

	public static class LogMeta {
		public int uid;
		public int cid;
		public JsonObject2 extra;
		public long serverOffset;

		public JsonObject2 toJson() {
			JsonObject2 json = new JsonObject2();
			json.put("uid", uid);
			json.put("cid", cid);
			json.put("extra", extra);
			json.put("server_offset", serverOffset);
			return json;
		}
	}
}
