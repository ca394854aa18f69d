package com.cyridor.common.data.calendar.action;

/** The "approve" action on a usage block; the code gives it no members of its own. */
public class UsageBlockApprove extends UsageBlockAction {
}
