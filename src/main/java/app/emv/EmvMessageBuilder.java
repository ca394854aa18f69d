/*
 * Assembles one JSON message for EMV exchanges. The constructor fills app, GPS and device fields
 * through PayloadFieldsKt, and each with* method adds one key to the same json object and returns
 * this, so calls chain and mutate a single message. build and toString return the same text,
 * reflecting every call made so far.
 */
package app.emv;

import device.DeviceInfo;
import device.SystemInfo;
import session.SessionInfo;
import json.JsonObject2;
import app.remote.PayloadFieldsKt;

import java.util.List;

public final class EmvMessageBuilder implements CommandBuilder {

    public final JsonObject2 json;

    public EmvMessageBuilder(DeviceInfo appInfo, SystemInfo deviceInfo, SessionInfo gpsCoordinates) {
        this.json = new JsonObject2();

        // The DeviceInfo goes in as app info and the SystemInfo as device info.
        PayloadFieldsKt.putAppInfo(json, appInfo);
        PayloadFieldsKt.putGpsCoordinates(json, gpsCoordinates);
        PayloadFieldsKt.putDeviceInfo(json, deviceInfo);
    }

    @Override
    public String build() {
        return this.json.toString();
    }

    @Override
    public CommandBuilder withState(String state) {
        this.json.put("EMV_PROTOCOL_STATE", state);
        return this;
    }

    @Override
    public CommandBuilder withResponses(List<byte[]> responses) {
        PayloadFieldsKt.putByteArrayList(this.json, "RESPONSE_PAYLOADS", responses);
        return this;
    }

    @Override
    public CommandBuilder withContext(String context) {
        // Uses putOpt, unlike the other setters, which use put.
        this.json.putOpt("CONVERSATION_CONTEXT", context);
        return this;
    }

    @Override
    public CommandBuilder withSerial(String serial) {
        this.json.put("READER_SERIAL_NUMBER", serial);
        return this;
    }

    @Override
    public String toString() {
        return this.json.toString();
    }

}
