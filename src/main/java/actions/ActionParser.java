package actions;

import java.util.HashMap;
import java.util.Map;

/**
 * The dispatch server's actions. Each constant holds the action name sent to the server (the part
 * of its own name after GET_ or POST_, in lower case); parse turns a name that comes back with a
 * result into its constant, and an unknown or null name gives UNKNOWN, so a switch on the result
 * never sees null.
 */
public enum ActionParser {
    GET_ACCOUNT("account"),
    GET_AVAILABLEVEHICLEINFOS("availablevehicleinfos"),
    GET_BUSBOOKINGS("busbookings"),
    GET_BUSLINE("busline"),
    GET_BUSLINES("buslines"),
    GET_BUSRUNS("busruns"),
    GET_BUSTIMETABLE("bustimetable"),
    GET_CARDPAYSTATE("cardpaystate"),
    GET_CLIENTNOTIFY("clientnotify"),
    GET_COMPANYEXTRAS("companyextras"),
    GET_COMPANYJOBS("companyjobs"),
    GET_COMPANYSTATE("companystate"),
    GET_JOBOFFER("joboffer"),
    GET_JOBS("jobs"),
    GET_MESSAGE("message"),
    GET_NODES("nodes"),
    GET_RECENTVEHICLESHIFTS("recentvehicleshifts"),
    GET_REFRESHJOBQUEUE("refreshjobqueue"),
    GET_USERINFOS("userinfos"),
    GET_VEHICLESHIFTSJOBS("vehicleshiftsjobs"),
    GET_VERIFYVOUCHER("verifyvoucher"),
    GET_ZONEQUEUEDELTA("zonequeuedelta"),
    GET_ZONEQUEUESUMMARY("zonequeuesummary"),
    POST_ACCEPTOFFER("acceptoffer"),
    POST_ASSIGNJOB("assignjob"),
    POST_AWAYSTATE("awaystate"),
    POST_CANCELCARDPAYMENT("cancelcardpayment"),
    POST_CANCELJOB("canceljob"),
    POST_CONFIRMPRESENCE("confirmpresence"),
    POST_CONSUMEVOUCHER("consumevoucher"),
    POST_CONSUME_ETICKET("consume_eticket"),
    POST_DECLINEOFFER("declineoffer"),
    POST_ENDSHIFT("endshift"),
    POST_EVACT_RELAY("evact_relay"),
    POST_FARERECEIPT("farereceipt"),
    POST_HAILEDJOB("hailedjob"),
    POST_JOB("job"),
    POST_JOBFINISHED("jobfinished"),
    POST_JOBSTATE("jobstate"),
    POST_PASSENGERJOBRATING("passengerjobrating"),
    POST_REJECTJOB("rejectjob"),
    POST_REQUESTCARDPAYMENT("requestcardpayment"),
    POST_SCHEDULEDAWAY("scheduledaway"),
    POST_SENDMESSAGE("sendmessage"),
    POST_SETALARM("setalarm"),
    POST_SETJOBCLEARING("setjobclearing"),
    POST_STARTBUSRUN("startbusrun"),
    POST_STARTSHIFT("startshift"),
    POST_UPDATEJOB("updatejob"),
    UNKNOWN("");

    /** The action name; key and methodName are the same string. */
    public final String action;
    public final String key;
    public final String methodName;

    private static final Map<String, ActionParser> BY_NAME = new HashMap<>();

    static {
        for (ActionParser a : values()) {
            if (a != UNKNOWN) BY_NAME.put(a.action, a);
        }
    }

    ActionParser(String action) {
        this.action = action;
        this.key = action;
        this.methodName = action;
    }

    public static ActionParser parse(String name) {
        if (name == null) return UNKNOWN;
        ActionParser a = BY_NAME.get(name);
        return a != null ? a : UNKNOWN;
    }

    public static ActionParser fromName(String name) {
        return parse(name);
    }
}
