/*
 * Records why an order was cancelled, starting as UNKNOWN with an empty comment.
 */
package com.cyridor.common.data.order.report;

public class CancelReport
{
	public CancelReason reason=CancelReason.UNKNOWN;
	public String comment="";
}
