/*
 * Builds the text of an event message by filling the placeholders in a rule's message template
 * with job, driver, vehicle and location data. formatMessage reads the current GPS fix, wraps it
 * with the session's driver info and the controller's vehicle info in a PlaceholderResolver, and
 * renders the rule's message. The resolver answers each token by prefix: "v." for vehicle values,
 * "d." for driver names, then handlers registered by exact name, then "j.fare" for the job's fare.
 */
package app.jobtemplate;

import android.content.Context;
import android.location.Location;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.driver.app.DriverApp;

import app.dispatch.ui.FareFormatter;
import app.dispatch3.GeoPoint;
import app.dispatch3.Job;
import app.dispatch3.User;
import app.dispatch3.VehicleInfo;
import app.geo.TripMath;
import app.jobs.GpsTimeoutMonitor;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.jobs.SmsEventNotifier;
import app.serialize.JsonMapper;
import app.throttle.TimeFormats;
import json.JsonObject2;
import util.codec.Template;

import java.util.Date;
import java.util.HashMap;

public class JobTemplateFormatter
{
    SessionManager jobSource;
    JobController driverSource;
    GpsTimeoutMonitor locationService;

    public JobTemplateFormatter(DriverApp app, SessionManager jobSource, JobController driverSource) {
        this.locationService = app.getLocationTracker();
        this.jobSource = jobSource;
        this.driverSource = driverSource;
    }

    public String formatMessage(SmsEventNotifier.EventRule rule, Job job, Context appContext) {

        Location location = locationService.getLocation();

        GeoPoint driverLocation;

        if(location != null) {
            driverLocation = new GeoPoint(location.getLongitude(), location.getLatitude()); // note that lng, lat is the order!
        } else {
            // With no GPS fix the driver location is an empty GeoPoint, and the ETA placeholder
            // still uses it.
            driverLocation = new GeoPoint();
        }

        PlaceholderResolver r = new PlaceholderResolver(driverSource.getVehicleInfo(), jobSource.getDriverInfo(), job, driverLocation, appContext);

        return r.render(rule.message);
    }

    /**
     * Resolves template tokens for one job; a new instance is built for each message, so its
     * fields are fixed for one render.
     */
    public static class PlaceholderResolver extends Template {
        VehicleInfo vehicleInfo;
        User driverInfo;
        Job jobInfo;
        HashMap<String, PlaceholderHandler> handlers = new HashMap<>();
        GeoPoint driverLocation;
        Context appContext;

        public PlaceholderResolver(VehicleInfo vehicleInfo, User driverInfo, Job jobInfo, GeoPoint driverLocation, Context appContext) {
            // Registered before the fields below are assigned; the handler reads them through
            // PlaceholderResolver.this only when it runs, so it sees the assigned values.
            this.handlers.put("job.route.pickup.eta", new PlaceholderHandler() {
                @Override
                public String get(String name) {
                    GeoPoint pickupLocation = PlaceholderResolver.this.jobInfo.getRoute().from;

                    float estimateTime = TripMath.estimateSpeed(PlaceholderResolver.this.driverLocation, pickupLocation);

                    // The estimate is in seconds (it is multiplied by 1000 for milliseconds);
                    // estimates of an hour or more give "-".
                    if(estimateTime < 3600) { // estimate is valid for up to an hour

                        long eta = SessionManager.serverTimeMillis() + (long) estimateTime * 1000;


                        // The ETA is never earlier than five minutes before a scheduled pickup: an
                        // estimate of 600 s gives now + 10 min, but with scheduledTime 30 min
                        // ahead the result becomes now + 25 min. A scheduledTime of 0 or less
                        // leaves the estimate as it is.
                        eta = Math.max(eta, PlaceholderResolver.this.jobInfo.scheduledTime > 0 ? PlaceholderResolver.this.jobInfo.scheduledTime - 5 * 60 * 1000 : 0);

                        return TimeFormats.formatShortTime(new Date(eta));
                    } else {
                        return "-";
                    }
                }
            });
            this.jobInfo = jobInfo;
            this.driverInfo = driverInfo;
            this.vehicleInfo = vehicleInfo;
            this.driverLocation = driverLocation;
            this.appContext = appContext;
        }

        @Override
        public String resolveToken(String name) {

            // The prefix test is case-sensitive while the name match is not. A "v." name other
            // than v.id is looked up in the vehicle tags with the prefix stripped; with no vehicle
            // info or tags it falls through to the handler lookup.
            if(name.startsWith("v.")) {
                if(name.equalsIgnoreCase("v.id")) {
                    return Integer.toString(jobInfo.state.vehicleId);
                }
                else if(this.vehicleInfo != null && this.vehicleInfo.tags != null) {
                    return this.vehicleInfo.tags.optString(name.substring(2));
                }

            } else if(this.driverInfo != null && name.startsWith("d.")) {
                if (name.equalsIgnoreCase("d.fn")) {
                    return driverInfo.firstName;
                } else if (name.equalsIgnoreCase("d.ln")) {
                    return driverInfo.lastName;
                } else if (name.equalsIgnoreCase("d.lni")) {
                    // Gives the last name's first letter plus a dot, so a last name "Lee" becomes
                    // "L."; an empty last name gives "".
                    if (driverInfo.lastName.length() > 0)
                        return driverInfo.lastName.charAt(0) + ".";
                    else
                        return "";
                }
            }

            // Handler names match exactly, including case; a "d." name other than the three above
            // also reaches this lookup.
            PlaceholderHandler handler = handlers.get(name);
            if(handler != null) {
                return handler.get(name);
            } else if(name.startsWith("j.")) {
                JsonObject2 json = jobInfo.getExtra().getJson();

                // Returns null, not "", when the job extra has no fare object or the quote's price
                // is 0.
                if(name.equalsIgnoreCase("j.fare")) {

                    JsonObject2 fareJson = json.getObject("fare");
                    if(fareJson != null) {
                        FareQuote fareQuote = JsonMapper.fromJsonNode(fareJson, FareQuote.class);

                        if(fareQuote.price != 0) {
                            return FareFormatter.formatQuote(fareQuote, appContext);
                        }
                    }
                    return null;
                }
            }

            // Any token that nothing above resolves renders as an empty string.
            return "";
        }

    }

    /**
     * Supplies the value for one placeholder; get receives the token name it was looked up under.
     */
    public interface PlaceholderHandler {
        String get(String name);
    }

}
