/*
 * Holds one button's settings, filled by readFrom, which reads each of its five fields from the
 * JSON object with required getters.
 */
package app.chat;

import json.JsonObject2;

public class ButtonConfig
{

    public int id;
    public String text;
    public String color;
    public int roles;
    public int prio;

    public void readFrom(JsonObject2 json) {
        this.id = json.getInt("id");
        this.text = json.getString("text");
        this.color = json.getString("color");
        this.roles = json.getInt("roles");
        this.prio = json.getInt("prio");
    }
}
