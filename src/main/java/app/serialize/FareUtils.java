/*
 * Reads fare and client data out of a hailed job's extra JSON and formats distances for display.
 * The fare helpers map the "fare" object to a FareQuote. The client helpers map each entry of the
 * "clients" array to JobClientInfo, and the lookup and payment helpers build on getClientInfos.
 * Missing data generally yields 0, null, an empty string or an empty list.
 */
package app.serialize;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.job.fare.FareQuote;

import java.util.ArrayList;

import app.dispatch3.HailedJob;
import app.geo.TripMath;
import app.geo.UnitFormatter;
import app.throttle.TimeFormats;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

public class FareUtils {

    public static String formatDistance(float distanceInM, DriverAppConfig.DistanceDisplayMode mode) {
        switch (mode) {
            case DRIVING_TIME:
                // In DRIVING_TIME mode the distance goes through TripMath.routeSpeedFactor, is
                // truncated to int and is shown as a short hours-and-minutes string. Any other
                // mode shows the distance itself.
                return TimeFormats.formatHoursMinutesShort((int) TripMath.routeSpeedFactor(distanceInM));
            default:
                return UnitFormatter.formatDistance(distanceInM);
        }
    }

    public static float getFarePrice(HailedJob j) {
        JsonObject2 extra = j.getExtra().toJsonObject();
        JsonObject2 fare = extra.optJsonObject("fare");
        // optJsonObject returns null when the key is absent, and then the reported price is 0.
        if (fare!=null) {
            FareQuote q = JsonMapper.fromJsonNode(fare, FareQuote.class);
            return q.price;
        }
        return 0;
    }

    public static FareQuote getFareQuote(HailedJob j) {
        try {
            JsonObject2 extra = j.getExtra().toJsonObject();
            // The has check keeps getJsonObject from throwing for a missing key. A present but
            // malformed value throws JsonException, which is printed and turns into null.
            if (extra.has("fare")) {
                extra.getJsonObject("fare");
                return JsonMapper.fromJsonNode(extra.getJsonObject("fare"), FareQuote.class);
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFareCategory(HailedJob j) {
        FareQuote q = FareUtils.getFareQuote(j);
        if (q != null) {
            // The numeric category is returned as decimal text, e.g. cat 3 gives "3". No quote
            // gives an empty string.
            return Integer.toString(q.cat);
        } else {
            return "";
        }
    }

    public static JobClientInfo findClientInfo(HailedJob j, long clientId) {
        // Returns the first entry whose client_id equals clientId, or null if none matches.
        for (JobClientInfo i : getClientInfos(j)) {
            if ((i!=null)&&(i.client_id == clientId)) {
                return i;
            }
        }
        return null;
    }

    public static ClientPaymentInfo getClientPaymentInfo(HailedJob j, long clientId) {
        // Only positive ids are looked up. A matching entry returns its own pay_info, which may be
        // null.
        if (clientId>0) {
            JobClientInfo c = findClientInfo(j, clientId);
            if (c != null) {
                return c.pay_info;
            }
        }

        // Fallback: a fresh object that collects, in list order, the instructions of every entry
        // with client_id 0 or below, e.g. two such entries with 1 and 2 instructions give 3.
        ClientPaymentInfo cp = new ClientPaymentInfo();

        for (JobClientInfo i : getClientInfos(j)) {
            if (i.client_id<=0) {
                if (i.pay_info != null) {
                    cp.instructions.addAll(i.pay_info.instructions);
                }
            }
        }
        return cp;
    }

    public static ArrayList<JobClientInfo> getClientInfos(HailedJob j) {
        ArrayList<JobClientInfo> l = new ArrayList<JobClientInfo>();
        if (j != null) {
            JobClientInfo c = null;
            try {
                // The extra is round-tripped through its string form, so the loop works on a new
                // JsonObject2.
                JsonObject2 jj = new JsonObject2(j.getExtra().toJsonObject().toString());
                JsonArray clients = jj.optJsonArray("clients");
                if (clients != null) {
                    for (int i = 0; i < clients.length(); i++) {
                        c = JsonMapper.fromJsonNode(clients.getJsonObject(i), JobClientInfo.class);
                        // Entries that fail to map are skipped. If an entry throws JsonException,
                        // the list keeps the entries read before it.
                        if (c != null) {
                            l.add(c);
                        }
                    }
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return l;
    }
}
