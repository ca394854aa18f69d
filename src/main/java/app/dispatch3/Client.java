/*
 * Holds one client record decoded from a JSON object by readJson, which sets the fields in a
 * single pass. The nested tags, extra tags and assign objects are kept as their JSON text rather
 * than as objects, and discounts become a FareDiscountHolder. Field defaults hold only until
 * readJson runs, and where a key is absent some fields keep their earlier values.
 */
package app.dispatch3;

import json.JsonObject2;
import java.util.ArrayList;
import config.Record;

public class Client {

	public int clientId = 0;
	public int type = 0;
	public int companyId = 0;
	public String name = "";
	public String companyName = "";
	public String firstName = "";
	public String lastName = "";
	public String phone = "";

	public String tagsJson = "{}";
	public String extraTagsJson = null;
	public String assignJson = null;
	
	public int flags = 0;
	public int paymentWay = 0;
	
	public String costCode = "";
	
	public FareDiscountHolder discounts = null;
	public long createdTime = 0;
	public int parentId = 0;
	public String notifies;
	public int priority = 0;
	
	public ArrayList<Record> requests;

	public int tariffGroup = 0;
	public int tariffGroupType = 0;

	public long timestamp;

	public final void readJson(JsonObject2 jo) {

		this.clientId = jo.getInt("id");
		this.companyId = jo.getInt("cid");
		this.type = jo.optInt("t");
		this.name = jo.optString("name");
		this.companyName = jo.optString("cname", "");
		this.firstName = jo.optString("fname", "");
		this.lastName = jo.optString("lname", "");
		this.phone = jo.optString("phone", "");
		this.parentId = jo.optInt("parent_id", 0);
		this.paymentWay = jo.optInt("payw", 0);
		this.costCode = jo.optString("cost_code", "");
		// The value is scaled by 1000 before it is stored, so a "cts" of 1700 becomes 1,700,000.
		this.createdTime = jo.optLong("cts")* 1000;
		this.priority = jo.optInt("prio", 0);
		this.tariffGroupType = jo.optInt("tariff_group_type");
		this.tariffGroup = jo.optInt("tariff_group");
		this.notifies = jo.optString("notifies");
		this.timestamp = jo.optLong("ts");
		this.flags = jo.optInt("flags");

		// A missing nested object leaves the earlier value in place. On a fresh object, tagsJson
		// stays "{}" and extraTagsJson and assignJson stay null.
		JsonObject2 jt = jo.optObject("tags");
		if (jt != null) this.tagsJson = jt.toString();

		jt = jo.optObject("etags");
		if (jt != null) this.extraTagsJson = jt.toString();

		jt = jo.optObject("assign");
		if (jt != null) this.assignJson = jt.toString();

		jt = jo.optObject("discounts");
		if (jt != null) {
			this.discounts = new FareDiscountHolder(jt);
			// A holder that reports no discount is dropped, so a non-null discounts field always
			// has at least one discount.
			if (!discounts.hasDiscount()) this.discounts = null;
		}
		
		// The request list is rebuilt from "reqs" on every read, replacing any earlier list.
		requests = Record.parseList(jo.optArray("reqs"));
	}
}
