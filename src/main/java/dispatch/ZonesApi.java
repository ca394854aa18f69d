/*
 * Requests zone history from the v2 zones service on the current dispatch server, using the
 * inherited JsonService get. The base URL is a static string rebuilt by updateZonesUrl whenever
 * ServerRegistry selects a server, and it stays null until then.
 */
package dispatch;

import app.callback.ErrorListener;
import app.callback.JsonService;
import app.callback.ResultCallback;

import app.serialize.JsonMapper;

import com.cyridor.common.data.api.v2.BaseTypes;

import json.JsonException;

public class ZonesApi extends JsonService {
        static String zonesUrl = null;

       @Override
        public String getBaseUrl() {
        return zonesUrl;
    }

    public ZonesApi(ErrorListener el) {
        super(el);
    }

    public static void updateZonesUrl() {
        zonesUrl = ServerRegistry.currentBaseUrl() + "/DispatchApp/v2/zones";
    }

    public void getZoneHistory(long since, ResultCallback callback) {
        try {
            BaseTypes.SinceRequest data = new BaseTypes.SinceRequest();
            // Only changes after the given since value are requested; no userData is passed.
            data.since = since;
            get("zone-history", JsonMapper.toJsonNode(data), callback, null);
        } catch (JsonException je) {
            // A mapping failure is only logged and the callback is not called.
            je.printStackTrace();
        }
    }
}
