package app.dispatch3;

import json.JsonObject2;

public class DriverInfo
{
	/**
	 * The constructor always runs fromJson, which overwrites this default.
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
		driverId = json.g("id");
		category = json.s("cat");
		companyId = json.g("cid");
		firstName = json.h("first_name");
		lastName = json.h("last_name");
		phoneNumber = json.h("phone_number");
		avatar = json.y("avatar");
	}
	
	/**
	 * Keys mirror fromJson, so the output can be read back into a DriverInfo.
	 */
	public JsonObject2 toJson()
	{
		JsonObject2 json = new JsonObject2();
		json.C("id", driverId);
		json.B("cat", category);
		json.C("cid", companyId);
		json.D("first_name", firstName);
		json.D("last_name", lastName);
		json.D("phone_number", phoneNumber);
		json.G("avatar", avatar);
		return json;
	}
}
