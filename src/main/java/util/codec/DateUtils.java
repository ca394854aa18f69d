package util.codec;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class DateUtils
{
    /**
     * Monday-first order, matching the 1-to-7 indices below.
     */
    public static String[] WEEKDAYS=new String[] { "mon" ,"tue" ,"wed" ,"thu" ,"fri" ,"sat" ,"sun" };
    private static final HashMap<String,Integer>WEEKDAY_INDEX=new HashMap<String,Integer>();
    
    static {
        // Indices run Monday = 1 to Sunday = 7.
        WEEKDAY_INDEX.put("mon", 1);
        WEEKDAY_INDEX.put("tue", 2);
        WEEKDAY_INDEX.put("wed", 3);
        WEEKDAY_INDEX.put("thu", 4);
        WEEKDAY_INDEX.put("fri", 5);
        WEEKDAY_INDEX.put("sat", 6);
        WEEKDAY_INDEX.put("sun", 7);
    }
    
    /**
     * Splits a decimal stamp laid out as yyyymmdd; GregorianCalendar counts months from 0, and the
     * time is midnight in the default time zone.
     */
    public static long dateToMillis( int datestamp) {
        int year=datestamp/10000;
        datestamp-=year*10000;
        int month=datestamp/100;
        datestamp-=month*100;
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, datestamp);
        return gc.getTimeInMillis();
    }
    
    public static Integer weekdayNumber(String weekday)
    {
        // The lookup is case-sensitive; unknown names give null.
        return WEEKDAY_INDEX.get(weekday);
    }
}
