package com.cyridor.common.data.cobanking;

public class BankAccount {
    public int id = 0;					// DB internal account ID
    public int entity_id = 0;			// Owning entity
    public String name = "";
    /**
     * currency starts as null, unlike Amount's "XXX" default, so check it before use.
     */
    public String currency = null;

    public long balance = 0; 			// Current balance in cents
    public long min_limit = 0;			// Minimum limit balance in cents
    public long last_transaction = 0;	// Unixtime of last transaction

}
