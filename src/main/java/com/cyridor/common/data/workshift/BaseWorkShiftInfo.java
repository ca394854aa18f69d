/*
 * Plain data holder for a work shift's ids and job and driving statistics. Every id starts at 0,
 * and the nested stats objects are created up front, so callers can write stats.jobs.accept
 * without null checks.
 */
package com.cyridor.common.data.workshift;

public class BaseWorkShiftInfo {
    public int user_id=0;
    public int vehicle_id=0;
    public int session_id=0;
    public int company_id=0;
    public int id=0;
    public Stats stats=new Stats();
    public static class Driving {
        public int wait_time;
        public int distance;
    }
    public static class Jobs {
        public int accept;
        public int decline;
        public int no_show;
    }
    public static class Stats {
        public Driving driving=new Driving();
        public Jobs jobs=new Jobs();
    }

}
