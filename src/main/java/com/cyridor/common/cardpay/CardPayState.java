package com.cyridor.common.cardpay;

public class CardPayState
{
	public static final int STATUS_NOT_SET = 0;
	public static final int STATUS_INITIAL = 1;
	public static final int STATUS_REQUESTED = 2;
	public static final int STATUS_CLIENT_APPROVED = 5;
	public static final int STATUS_TRANSACTION_INITIATED = 6;
	public static final int STATUS_RESERVED = 7;

	// Status codes from this one up indicate the cardpay process has closed
	public static final int STATUS_COMPLETED = 8;

	// Failed status codes
	public static final int STATUS_CLIENT_CANCEL = 21;
	public static final int STATUS_DRIVER_CANCEL = 22;

	public static final int STATUS_FAILED = 101;
	public static final int STATUS_INTERNAL_ERROR = 102;
	public static final int STATUS_NO_VALID_CARD = 103;
	public static final int STATUS_TIMEOUT = 104;

	public static final int STATUS_FAILED_LAST = 199;

	public int company_id;
	public long timestamp;
	public int status;
	public long client_id;
	public long driver_id;
	public long job_id;

	// true if status code implies the process has completed
	public static boolean isClosed(int statuscode)
	{
		// Failure codes (21 to 199) are also >= 8, so every failed status counts as closed; 0 to 7
		// are open.
		return statuscode >= STATUS_COMPLETED;
	}

	// true if status code indicates a failure that should lead to the cardpay process being terminated
	public static boolean isStatusFailed(int statuscode)
	{
		// Inclusive range 21..199: COMPLETED (8) is closed but not failed, so new failure codes
		// must fall inside it.
		return statuscode >= STATUS_CLIENT_CANCEL && statuscode <= STATUS_FAILED_LAST;
	}
}
