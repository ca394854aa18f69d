package com.cyridor.common.data.calendar.action;

/** The "set" action on a usage block; the code gives it no members of its own. */
public class UsageBlockSet extends UsageBlockAction {
}
