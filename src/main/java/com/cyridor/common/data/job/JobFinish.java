package com.cyridor.common.data.job;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.job.fare.Fare;

/**
 * The driver finishes a job: the fare charged, how it was paid and where the job ended. Sent to
 * the server as JSON ("job_finish").
 */
public class JobFinish {
    public long job_id;
    public Fare fare;
    public int pay_type;
    public Location location;
}
