/*
 * Maps job state numbers 0 to 4 to string resource ids in a shared static table, which
 * initStateStrings must fill before lookups return anything but the fallback.
 */
package app.dispatch.ui;

import com.cyridor.dispatch.R;

import java.util.HashMap;

public class JobStateStrings {
    static HashMap<Integer,Integer> stateStrings=new HashMap<Integer,Integer>();

    public static int getStateString(int id)
    {
        // Unknown ids fall back to the inactive string.
        Integer i=stateStrings.get(id);
        if(i!=null) return i;
        return R.string.job_state_inactive;
    }

    public static void initStateStrings()
    {
        stateStrings.put(0,R.string.job_state_inactive);
        stateStrings.put(1,R.string.job_state_callout);
        stateStrings.put(2,R.string.job_state_waiting);
        stateStrings.put(3,R.string.job_state_pob);
        stateStrings.put(4,R.string.job_state_delivered);
    }
}
