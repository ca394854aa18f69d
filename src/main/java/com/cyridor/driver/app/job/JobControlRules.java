/*
 * Decides whether a job control may be used, based on how far the driver is from a job's pickup or
 * dropoff. create builds a map from control to a distance check. It first seeds clearing and
 * deliver with dropoff thresholds, then lets each configured proximity action add an entry or
 * replace one. canPerform looks up the check for a control. A control with no entry is always
 * allowed, and a wait or pob control whose stop time is already recorded passes without a distance
 * test. Any other control passes only if the DistanceRule's haversine distance to its target is
 * below its threshold.
 */
package com.cyridor.driver.app.job;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.JobButton;

import java.util.HashMap;
import java.util.Map;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.geo.TripMath;

public class JobControlRules {

    /**
     * Holds one check per control. A later put for the same control replaces the earlier one,
     * which is how configured actions override the defaults.
     */
    final Map<JobButton.JobControl, ControlCheck> rules = new HashMap<>();

    public static JobControlRules create(DriverAppConfig config, double clearingThreshold, double deliverThreshold) {
        JobControlRules result = new JobControlRules();

        result.rules.put(JobButton.JobControl.clearing, new DistanceRule(ProximityTarget.DROPOFF, clearingThreshold));
        result.rules.put(JobButton.JobControl.deliver, new DistanceRule(ProximityTarget.DROPOFF, deliverThreshold));

        // configured proximity states override the defaults above
        for (Map.Entry<DriverAppConfig.ProximityAction, DriverAppConfig.ProximityStateOptions> ruleConfig: config.features.proximity_states.actions.entrySet()) {
            DriverAppConfig.ProximityAction action = ruleConfig.getKey();
            DriverAppConfig.ProximityStateOptions distanceConfig = ruleConfig.getValue();
            // Actions not listed here add nothing. PICKUP, ARRIVE and CANCEL measure from the
            // route's start; CLEARING and DROPOFF measure from its end.
            switch (action) {
                case PICKUP:
                    result.rules.put(JobButton.JobControl.pob, new DistanceRule(ProximityTarget.PICKUP, distanceConfig.max_distance));
                    break;

                case ARRIVE:
                    result.rules.put(JobButton.JobControl.wait, new DistanceRule(ProximityTarget.PICKUP, distanceConfig.max_distance));
                    break;

                case CANCEL:
                    result.rules.put(JobButton.JobControl.cancel, new DistanceRule(ProximityTarget.PICKUP, distanceConfig.max_distance));
                    break;

                case CLEARING:
                    result.rules.put(JobButton.JobControl.clearing, new DistanceRule(ProximityTarget.DROPOFF, distanceConfig.max_distance));
                    break;

                case DROPOFF:
                    result.rules.put(JobButton.JobControl.deliver, new DistanceRule(ProximityTarget.DROPOFF, distanceConfig.max_distance));
                    break;
            }
        }

        return result;
    }

    /**
     * Treats a control as already done when its stop time is non-zero: wait checks the arrival
     * time and pob checks the pickup time. Every other control returns false, so it always goes
     * through its distance check.
     */
    boolean isPending(JobButton.JobControl control, HailedJob hailedJob) {
        switch (control) {
            case wait:
                return hailedJob.stopTimes.arrival != 0;
            case pob:
                return hailedJob.stopTimes.pickup != 0;
            default:
                return false;
        }
    }

    boolean canPerform(JobButton.JobControl control, HailedJob hailedJob, GeoPoint location) {
        ControlCheck check = rules.get(control);
        if (check != null) {
            // A step that is already recorded stays usable even if the driver has since moved away
            // from the point.
            if (isPending(control, hailedJob)) {
                return true;
            }
            return check.check(hailedJob, location);
        }
        return true;
    }

    interface ControlCheck {
        boolean check(HailedJob hailedJob, GeoPoint location);
    }

    enum ProximityTarget {
        PICKUP,
        DROPOFF
    }

    /**
     * Compares the distance from the location to the route's start or end against a fixed limit.
     * The limit is exclusive: with a limit of 200, a point 200 away fails and one 199.9 away
     * passes.
     */
    public static class DistanceRule implements ControlCheck {

        final ProximityTarget target;
        final double distance;

        DistanceRule(ProximityTarget target, double distance) {
            this.target = target;
            this.distance = distance;
        }

        @Override
        public boolean check(HailedJob hailedJob, GeoPoint location) {
            // a negative distance disables the proximity check
            if (distance < 0) {
                return true;
            }
            return distanceFromTarget(hailedJob, location) < distance;
        }

        /**
         * Returns 0 when the target point is null or has no coordinates. The check then passes for
         * any limit above zero and fails for a limit of exactly zero. Thresholds must use the same
         * unit as TripMath.haversineDistance.
         */
        double distanceFromTarget(HailedJob hailedJob, GeoPoint location) {
            GeoPoint target = selectLocation(hailedJob);
            if (target != null && target.hasCoordinates()) {
                return TripMath.haversineDistance(location, target);
            }
            return 0;
        }

        /**
         * Any target other than PICKUP, which here means DROPOFF, reads the route's end point.
         */
        GeoPoint selectLocation(HailedJob hailedJob) {
            if (target == ProximityTarget.PICKUP) {
                return hailedJob.getRoute().from;
            } else {
                return hailedJob.getRoute().to;
            }
        }
    }

}
