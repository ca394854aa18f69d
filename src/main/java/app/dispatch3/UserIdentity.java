/*
 * User identity with numeric ids, a role mask and a salt decoded from hex JSON; it can also be
 * copied from another instance.
 */
package app.dispatch3;

import json.JsonObject2;

import util.codec.Hex;

public class UserIdentity
{
	public int			recordId	= 0;
	public int			companyId	= 0;
	public int			userId		= 0;
	public byte[]		salt		= null;
	public int			roles		= 0;
	/** Session status the server last reported; kept only in memory. */
	public int			status		= 0;

	public UserIdentity(UserIdentity src)
	{
		this.recordId = src.recordId;
		this.companyId = src.companyId;
		this.userId = src.userId;
		// Copies the array reference, so both instances share one salt array.
		this.salt = src.salt;
		this.roles = src.roles;
		this.status = src.status;
	}

	public UserIdentity(JsonObject2 o)
	{
		fromJson(o);
	}

	public void fromJson(JsonObject2 o)
	{
		// status is not read here and keeps its previous value.
		recordId = o.getInt("id");
		companyId = o.getInt("cid");
		userId = o.getInt("uid");
		roles = o.getInt("roles");
		salt = Hex.fromHex(o.getString("salt"));
	}
}
