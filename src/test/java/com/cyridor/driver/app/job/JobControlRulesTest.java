/*
 * Checks which job buttons JobControlRules allows for a hailed job given the driver's position and
 * configured distance limits. Points are built as longitude then latitude; a point half a
 * thousandth of a degree east of the pickup lies within a 100 m limit, while the far point is
 * several kilometres away.
 */
package com.cyridor.driver.app.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.JobButton;

import org.junit.Test;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;

/** Which job buttons the driver's position allows. */
public class JobControlRulesTest {
    static final GeoPoint PICKUP = new GeoPoint(18.06, 59.33);
    /**
     * At latitude 59.33 a degree of longitude is about 111320 m times cos 59.33°, about 56800 m,
     * so 0.0005° is about 28 m.
     */
    static final GeoPoint NEAR_PICKUP = new GeoPoint(18.0605, 59.33);   // about 28 m east
    static final GeoPoint FAR = new GeoPoint(18.20, 59.40);

    static HailedJob job() {
        HailedJob job = new HailedJob(7000, 100, 0, PICKUP);
        job.route.from = PICKUP;
        job.route.to = new GeoPoint(18.07, 59.34);
        return job;
    }

    /**
     * Rules with a pickup distance limit in the config and both numeric thresholds of create at
     * -1.
     */
    static JobControlRules pickupWithin(int meters) {
        DriverAppConfig config = new DriverAppConfig();
        DriverAppConfig.ProximityStateOptions options = new DriverAppConfig.ProximityStateOptions();
        options.max_distance = meters;
        config.features.proximity_states.actions.put(DriverAppConfig.ProximityAction.PICKUP, options);
        return JobControlRules.create(config, -1, -1);
    }

    @Test
    public void passengerOnBoardOnlyNearThePickup() {
        JobControlRules rules = pickupWithin(100);
        assertTrue(rules.canPerform(JobButton.JobControl.pob, job(), NEAR_PICKUP));
        assertFalse(rules.canPerform(JobButton.JobControl.pob, job(), FAR));
    }

    @Test
    public void aRecordedPickupNoLongerDependsOnPosition() {
        HailedJob job = job();
        job.stopTimes.pickup = 1_797_500_000_000L;
        assertTrue(pickupWithin(100).canPerform(JobButton.JobControl.pob, job, FAR));
    }

    @Test
    public void negativeThresholdsAndUnruledControlsAlwaysPass() {
        JobControlRules rules = JobControlRules.create(new DriverAppConfig(), -1, -1);
        assertTrue(rules.canPerform(JobButton.JobControl.deliver, job(), FAR));
        assertTrue(rules.canPerform(JobButton.JobControl.callout, job(), FAR));
    }

    @Test
    public void deliverNeedsTheDropOffWithinItsThreshold() {
        JobControlRules rules = JobControlRules.create(new DriverAppConfig(), -1, 200);
        assertTrue(rules.canPerform(JobButton.JobControl.deliver, job(), new GeoPoint(18.07, 59.34)));
        assertFalse(rules.canPerform(JobButton.JobControl.deliver, job(), PICKUP));
    }
}
