package app.dispatch3;

import et.c_2;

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

	public DriverInfo(c_2 json)
	{
		fromJson(json);
	}
	
	public void fromJson(c_2 json)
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
	public c_2 toJson()
	{
		c_2 json = new c_2();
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
