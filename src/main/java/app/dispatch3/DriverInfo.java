/*
 * Driver record read from a JSON object and written back under the same keys, so toJson output can
 * be fed to fromJson again. The only constructor parses the JSON at once, using get reads for
 * every key except cat and avatar.
 */
package app.dispatch3;

import json.JsonObject2;

public class DriverInfo
{
	/**
	 * The initial 47 is always overwritten, because the only constructor runs fromJson, which does
	 * an opt read of cat.
	 */
	public int		category = 47;
	public long companyId;
	public long driverId;
	public String firstName;
	public String lastName;
	public String phoneNumber;
	public String avatar;

	public DriverInfo(JsonObject2 json)
	{
		fromJson(json);
	}
	
	public void fromJson(JsonObject2 json)
	{
		driverId = json.getLong("id");
		category = json.optInt("cat");
		companyId = json.getLong("cid");
		firstName = json.getString("first_name");
		lastName = json.getString("last_name");
		phoneNumber = json.getString("phone_number");
		avatar = json.optString("avatar");
	}
	
	public JsonObject2 toJson()
	{
		JsonObject2 json = new JsonObject2();
		json.put("id", driverId);
		json.put("cat", category);
		json.put("cid", companyId);
		json.put("first_name", firstName);
		json.put("last_name", lastName);
		json.put("phone_number", phoneNumber);
		json.putOpt("avatar", avatar);
		return json;
	}
}
