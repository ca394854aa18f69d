/*
 * A user account record read from and written to JSON. Contact details are decoded on demand from
 * the "contact_info" entry of the data object through CommonJSONMapper.
 */
package app.dispatch3;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.user.ContactInfo;
import json.JsonObject2;

import java.io.IOException;

public class User {
    public long userId;
    public String resourceId;
    public int companyId;
    public int vehicleId = 0;
    public int roles = 0;
    public String username;
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public JsonObject2 options = new JsonObject2();
    public JsonObject2 data = new JsonObject2();
    public String avatar;
    public int version;
    public long timestamp;
    public long createdTime;
    public String creator;

    /**
     * "created" and "creator" are never read here, though toJson writes them, so createdTime and
     * creator keep their earlier values.
     */
    public void readJson(JsonObject2 jo) {
        this.userId = jo.optLong("id");
        this.resourceId = jo.optString("res_id");
        this.companyId = jo.getInt("cid");
        this.vehicleId = jo.optInt("vid");
        this.roles = jo.getInt("roles");
        this.username = jo.optString("username");
        this.email = jo.optString("email");
        this.firstName = jo.getString("first_name");
        this.lastName = jo.getString("last_name");
        this.phone = jo.getString("phone_number");
        this.avatar = jo.optString("avatar");
        // options takes whatever getObject returns. data falls back to a new empty object, so data
        // is never null after readJson.
        this.options = jo.getObject("options");

        JsonObject2 jt = jo.optObject("data");
        this.data = jt;
        if (jt == null) this.data = new JsonObject2();

        this.version = jo.optInt("version");
        this.timestamp = jo.optLong("ts");
    }

    /**
     * Decodes afresh on each call from the text of the entry. A missing entry or an IOException
     * during mapping yields a new empty ContactInfo rather than null.
     */
    public ContactInfo getContactInfo() {
        JsonObject2 jo = data.optObject("contact_info");
        if (jo != null) {
            try {
                return CommonJSONMapper.get().readValue(jo.toString(), ContactInfo.class);
            } catch (IOException e) {
                // falls back to an empty ContactInfo
            }
        }
        return new ContactInfo();
    }

    public JsonObject2 toJson() {
        JsonObject2 jo = new JsonObject2();

        jo.put("id", userId);
        jo.put("res_id", resourceId);
        jo.put("cid", companyId);
        jo.put("vid", vehicleId);
        jo.put("roles", roles);
        jo.put("email", email);
        jo.put("username", username);
        jo.put("first_name", firstName);
        jo.put("last_name", lastName);
        jo.put("phone_number", phone);
        // avatar is the only key written with putOpt; the other keys use put.
        jo.putOpt("avatar", avatar);
        jo.put("options", options);
        jo.put("data", data);
        jo.put("version", version);
        jo.put("created", createdTime);
        jo.put("creator", creator);
        jo.put("ts", timestamp);

        return jo;
    }
}
