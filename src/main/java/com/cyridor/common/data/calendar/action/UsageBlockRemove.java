package com.cyridor.common.data.calendar.action;

/** The "remove" action on a usage block; the code gives it no members of its own. */
public class UsageBlockRemove extends UsageBlockAction {
}
