/*
 * Carries one chat message between JSON and fields: readFrom fills the fields from a server
 * object, and toJson builds a matching object, leaving out optional keys whose values are zero,
 * unset or empty. The no-argument constructor is for instances that readFrom fills; the
 * five-argument one builds a new outgoing message.
 */
package app.chat;

import json.JsonArray;
import json.JsonObject2;
import json.JsonException;

import app.dispatch3.MicroPoint;

import java.util.ArrayList;

public class ChatMessage
{
    public int id;
    public int sender;
    public String senderName = "";
    public int senderRole;
    public int messageType = 0;
    public int routeId;
    public int routeCount;
    public String text = "";
    public String audioUuid = "";
    public int prio;
    public MicroPoint position = new MicroPoint();
    public int template;
    public int expiry;
    public long timestamp;
    /**
     * -1 marks "no vehicle"; toJson writes vehicle_num only for values of 0 or more.
     */
    public long vehicleNum = -1;
    /**
     * Stays null unless readFrom finds a non-empty "groups" array; toJson skips it when null or
     * empty.
     */
    public ArrayList<Integer> groups = null;

    public ChatMessage(int sender, String senderName, String text, String audioUuid, long timestamp) {
        this.sender = sender;
        this.senderName = senderName;
        this.text = text;
        this.audioUuid = audioUuid;
        this.timestamp = timestamp;
    }

    public void readFrom(JsonObject2 json) {
        this.id = json.getInt("id");
        this.sender = json.getInt("sender");
        // Read with optString, so a message without "sendername" still parses.
        this.senderName = json.optString("sendername");
        this.senderRole = json.getInt("srole");
        this.messageType = json.getInt("mt");
        this.routeId = json.getInt("rtid");
        this.routeCount = json.getInt("rc");
        this.text = json.getString("text");
        // Defaults to null rather than "", so after readFrom this field may be null even though
        // its initial value is an empty string.
        this.audioUuid = json.optString("audio_uuid", null);
        this.prio = json.getInt("prio");
        // Without a "pos" array the existing position object is kept unchanged.
        JsonArray posjson = json.getArray("pos");
        if (posjson != null) {
            this.position.fromJson(posjson);
        }
        this.template = json.getInt("tmpl");
        this.expiry = json.getInt("expire");
        this.timestamp = json.getLong("ts");
        this.vehicleNum = json.optLong("vehicle_num",-1);

        // An absent or empty array leaves groups as it was, so a reused instance keeps any earlier
        // list.
        JsonArray jsonGroups = json.getArray("groups");
        if (jsonGroups != null && jsonGroups.size() > 0) {
            this.groups = new ArrayList<>();
            for (int i = 0; i < jsonGroups.size(); ++i) {
                this.groups.add(jsonGroups.getInt(i));
            }
        }
    }

    public JsonObject2 toJson() throws JsonException {
        JsonObject2 json = new JsonObject2();
        json.putInt("id", this.id);
        json.putInt("sender", this.sender);
        json.put("sendername", this.senderName);
        json.putInt("srole", this.senderRole);
        json.putInt("mt", this.messageType);
        // routeId, routeCount, template and expiry are written only when non-zero, so a value of 0
        // is never sent.
        if (this.routeId != 0)
            json.putInt("rtid", this.routeId);
        if (this.routeCount != 0)
            json.putInt("rc", this.routeCount);
        json.put("text", this.text);
        if (this.audioUuid != null && this.audioUuid.length() > 0) {
            json.put("audio_uuid", this.audioUuid);
        }
        json.putInt("prio", this.prio);
        // The position is written only when isSet reports a value, so an unset default point is
        // left out.
        if (this.position != null && this.position.isSet()) {
            json.put("pos", this.position.toJson());
        }
        if (this.template != 0)
            json.putInt("tmpl", this.template);
        if (this.expiry != 0)
            json.putInt("expire", this.expiry);
        json.putLong("ts", this.timestamp);
        if (this.vehicleNum >= 0)
            json.putLong("vehicle_num", this.vehicleNum);
        if (this.groups != null && !groups.isEmpty()) {
            // This local array shadows the groups field; the loop reads the field through
            // this.groups.
            JsonArray groups = new JsonArray();
            for(Integer group : this.groups)
                groups.add(group);
            json.put("groups", groups);
        }
        return json;
    }

    public ChatMessage() {}
}
