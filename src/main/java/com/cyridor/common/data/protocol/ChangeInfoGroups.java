/*
 * Integer codes for groups of change notifications in the protocol; every value here is distinct,
 * so a received code matches at most one group.
 */
package com.cyridor.common.data.protocol;

public class ChangeInfoGroups {

	/**
	 * Declaration order differs from numeric order: codes 1 to 15 are all taken, with 10 declared
	 * first, while 21, 51 and 61 stand apart.
	 */
	public static final int GROUP_JOBOFFER=10;
	public static final int GROUP_JOBCHANGE=1;
	public static final int GROUP_QUEUECHANGE=2;
	public static final int GROUP_ZONEQUEUECHANGE=3;
	public static final int GROUP_COJOBOFFERCHANGE=4;
	public static final int GROUP_COINFOCHANGE=5;
	public static final int GROUP_BUSRUNCHANGE=6;
	public static final int GROUP_CARDPAYCHANGE=7;
	
	public static final int GROUP_VEHCILE_RUN=8;
	public static final int GROUP_CARDPAY_CHARGE=9;
	public static final int GROUP_VEHICLE_RUN_OFFER=11;
	public static final int GROUP_VEHICLE_RUN_OFFER_RESULT=12;

	public static final int GROUP_AUCTION=13;
	public static final int GROUP_BANK_ACCOUNT=14;
	public static final int GROUP_ZONE_HISTORY=15;
	
	public static final int GROUP_LOGUPLOAD=21;
	public static final int GROUP_NOTIFY_CLIENT=61;

	public static final int GROUP_CONFIRM_PRESENCE=51;
}
