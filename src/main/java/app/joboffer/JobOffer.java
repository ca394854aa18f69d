/*
 * Holds one job offer, filled either field by field through the long constructor or from a JSON
 * object by readJson. The statusFlags field is a bitmask that hasStatusFlag tests. It is set from
 * the "status_flags" key or by setStatusFlags.
 */
package app.joboffer;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.offer.JobOfferExtra;

import json.JsonObject2;

import app.dispatch3.Job;
import app.dispatch3.RouteLeg;

public class JobOffer {

    public int offerType = 0;
    public int subType = 0;
    public long offerId;
    public long pickupTime = 0;
    public RouteLeg route;
    public JobOfferExtra extra;
    public int source;
    public String info;
    public int statusFlags;

    public Job.JobContact client;
    public long expires;

    JsonObject2 extraJson = null;

    /**
     * statusFlags is not a parameter, so it stays 0 here and hasStatusFlag returns false for any
     * nonzero flag until setStatusFlags is called.
     */
    public JobOffer(int type, int subType, long offerId, long pickupTime, Job.JobContact client, RouteLeg route, JobOfferExtra extra, String info, int source, long expires) {
        this.offerType = type;
        this.subType = subType;
        this.offerId = offerId;
        this.pickupTime = pickupTime;
        this.client = client;
        this.route = route;
        this.extra = extra;
        this.info = info;
        this.source = source;
        this.expires = expires;
    }

    public void readJson(JsonObject2 o) {
        offerType = o.optInt("offertype", 0);
        subType = o.optInt("sub_type", 0);
        // The opt* reads fall back to the given defaults, while the get* reads (offerid, route,
        // src, client, ts_pickup, status_flags) supply none.
        offerId = o.getLong("offerid");

        route = new RouteLeg(o.getJsonObject("route"));
        // Starting from an empty JobOfferExtra means a missing or unparsable "extra" key leaves an
        // empty object, never null.
        extra = new JobOfferExtra();
        try {
            JsonObject2 extraJson = o.optJsonObject("extra");
            if (extraJson != null) {
                extra = CommonJSONMapper.get().readValue(extraJson.toString(), JobOfferExtra.class);
            }
        } catch (Throwable e) {
            // keep the empty extra when it cannot be parsed
        }

        info = o.optString("info", "");
        source = o.getInt("src");

        client = new Job.JobContact();
        client.readJson(o.getJsonObject("client"));
        expires = o.optLong("expires");
        // ts_pickup is read in seconds and multiplied by a long, so 1700000000 becomes
        // 1700000000000 ms without int overflow.
        pickupTime = o.getInt("ts_pickup") * 1000L;

        statusFlags = o.getInt("status_flags");
    }

    public boolean hasStatusFlag(int flag) {
        // Every bit of flag must be set: with statusFlags 0b0110, flag 0b0010 gives true but
        // 0b0011 gives false.
        return (statusFlags & flag) == flag;
    }

    public void setStatusFlags(int flags) {
        this.statusFlags = flags;
    }

    public JobOffer(JsonObject2 o) {
        readJson(o);
    }
}
