/*
 * Report configuration held as named entries, each with identifiers, a provider id filter and
 * automated submission settings.
 */
package com.cyridor.common.data.custom_reports;

import java.util.ArrayList;
import java.util.HashMap;

public class PtbReportConfig {
    public static class AutomatedSubmissionConfig{
        /**
         * Null until set, while the uuid and key strings start empty rather than null.
         */
        public String enabled_since=null;
        public String uuid="";
        public String shared_key="";
        public String public_key="";
    }
    public static class Filter{
        public ArrayList<Integer> provider_ids=new ArrayList<>();
    }
    public static class Entry{
        public String name="";
        public String user_id="";
        public String pt_no="";
        public String nsc_no="";
        public Filter filter=new Filter();

        public AutomatedSubmissionConfig automated_submissions=new AutomatedSubmissionConfig();
    }
    public HashMap<String,Entry> entries=new HashMap<>();
}
