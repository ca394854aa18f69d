package com.cyridor.common.data.calendar.action;

/** The "reject" action on a usage block; the code gives it no members of its own. */
public class UsageBlockReject extends UsageBlockAction {
}
