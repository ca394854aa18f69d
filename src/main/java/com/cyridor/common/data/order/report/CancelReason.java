/*
 * Lists the reasons an order can be cancelled, with UNKNOWN as the default.
 */
package com.cyridor.common.data.order.report;

public enum CancelReason
{
	UNKNOWN,
	OPERATOR_FAILURE,
	OPERATOR_CANCEL,
	CLIENT_CANCEL,
	ASSIGN_TIMEOUT,
	NO_SHOW,
	RESERVE_CANCEL,
	OTHER
}
