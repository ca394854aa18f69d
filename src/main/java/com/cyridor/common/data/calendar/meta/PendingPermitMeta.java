/*
 * Permit approval meta: a current Status, a resource id and a list of status events, each with a
 * user, comment and timestamp; the constructor sets its type to permit.
 */
package com.cyridor.common.data.calendar.meta;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingPermitMeta extends UsageBlockMeta {

    public enum Status {
        missing(0),
        pending(1),
        rejected(2),
        approved(3),
        active(4);

        public final int code;
        static final HashMap<Integer, Status> statusMap = new HashMap<>();

        Status(int code) {
            this.code = code;
        }

        /**
         * Looks the code up in statusMap and falls back to missing, so fromCode(3) gives approved
         * while fromCode(9) gives missing.
         */
        public static Status fromCode(int code) {
            Status status = statusMap.get(code);
            if (status != null) {
                return status;
            } else {
                return missing;
            }
        }

        static {
            // Build hashmap
            for (Status status : Status.values()) {
                // Runs once at class load after all constants exist, filling the map that fromCode
                // depends on.
                statusMap.put(status.code, status);
            }

        }
    }


    public static class Event {
        public Status status;
        public int user_id;
        public String comment = "";
        public int ts;
    }

    public Status status = Status.missing;
    public String resource_id = "";
    public ArrayList<Event> events = new ArrayList<>();

    public PendingPermitMeta() {
        super(UsageBlockMetaType.permit);
    }

}
