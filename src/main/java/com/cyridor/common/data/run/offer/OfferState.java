/*
 * States of an offer, from SENT to outcomes such as ACCEPTED, DECLINED or TIMED_OUT.
 */
package com.cyridor.common.data.run.offer;

public enum OfferState
{
	SENT,
	FETCHED,
	ACCEPTED,
	DECLINED,
	TIMED_OUT,
	UNREACHABLE,
	RETRACTED,
	REPLACED
}
