/*
 * Declares no members; being final, it cannot be subclassed.
 */
package com.cyridor.common.data.rideshare.line.schedule;

public final class ScheduleUtil
{
}
