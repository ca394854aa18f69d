/*
 * Enumerates operations a user may be permitted to perform, each carrying a fixed numeric id that
 * toId returns.
 */
package com.cyridor.common.data.permissions;

import java.util.HashMap;

public enum UserOperation {
	CREATEJOB(1),
	UPDATEJOB(2),
	CANCELJOB(3),
	HAILEDJOB(4),
	ASSIGNJOB(5),
	REINDEXJOB(6),
	REJECTJOB(7),
	ADDACCOUNT(8),
	UPDATEACCOUNT(9),
	CREATERECUR(10),
	CHANGERECURR(11),
	SUSPENDVEHICLE(12),
	SUSPENDDRIVER(13),
	BANK_READ(14),
	BANK_WRITE(15),
	UPDATEBUSINESSACCOUNT(16),
	APPROVE_PERMIT(17),
	EDIT_CLOSED_JOB(18),
	PUSH_NOTIFY(19),
	EDIT_USER(20),
	EDIT_ZONE_QUEUE(21),
	EDIT_VEHICLE(22),
	VIEW_CLIENT_BLACKLIST(23),
	EDIT_CLIENT_BLACKLIST(24),	
	
	/**
	 * Ids 1 to 24 run without gaps, while these two sit apart at 998 and 999, so the next free id
	 * after the ordinary run is 25.
	 */
	ADMINISTER(998),
	OWNER(999);

	static final HashMap<Integer,UserOperation> sIdToOp=new HashMap<Integer,UserOperation>();

	final int mId;
	
	UserOperation(int id) {
		mId=id;
	}
	
	public int toId(int id) {
		return mId;
	}
}
