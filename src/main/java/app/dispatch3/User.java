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

    public void readJson(JsonObject2 jo) {
        this.userId = jo.w("id");
        this.resourceId = jo.y("res_id");
        this.companyId = jo.d("cid");
        this.vehicleId = jo.s("vid");
        this.roles = jo.d("roles");
        this.username = jo.y("username");
        this.email = jo.y("email");
        this.firstName = jo.h("first_name");
        this.lastName = jo.h("last_name");
        this.phone = jo.h("phone_number");
        this.avatar = jo.y("avatar");
        this.options = jo.f("options");

        JsonObject2 jt = jo.v("data");
        // After reading, data is never null, so getContactInfo can use it directly.
        this.data = jt;
        if (jt == null) this.data = new JsonObject2();

        this.version = jo.s("version");
        this.timestamp = jo.w("ts");
    }

    /**
     * Never returns null: a missing or unreadable contact_info yields an empty ContactInfo.
     */
    public ContactInfo getContactInfo() {
        JsonObject2 jo = data.v("contact_info");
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
        // readJson does not set createdTime or creator, so a read and write cycle writes their
        // prior values.
        JsonObject2 jo = new JsonObject2();

        jo.C("id", userId);
        jo.D("res_id", resourceId);
        jo.B("cid", companyId);
        jo.B("vid", vehicleId);
        jo.B("roles", roles);
        jo.D("email", email);
        jo.D("username", username);
        jo.D("first_name", firstName);
        jo.D("last_name", lastName);
        jo.D("phone_number", phone);
        // avatar is the only field written with G rather than D.
        jo.G("avatar", avatar);
        jo.D("options", options);
        jo.D("data", data);
        jo.B("version", version);
        jo.C("created", createdTime);
        jo.D("creator", creator);
        jo.C("ts", timestamp);

        return jo;
    }
}
