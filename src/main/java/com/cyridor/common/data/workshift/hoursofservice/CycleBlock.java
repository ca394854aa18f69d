/*
 * Plain pair of a rule id and a blocked_until long value, with no logic.
 */
package com.cyridor.common.data.workshift.hoursofservice;

public class CycleBlock {
    public String rule_id;
    public long blocked_until;
}
