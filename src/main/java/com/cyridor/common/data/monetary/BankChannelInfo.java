/*
 * Plain record for a bank channel: string id, name and description plus an integer account id.
 */
package com.cyridor.common.data.monetary;

public class BankChannelInfo {
    public String id;
    public String name;
    public String description;
    public int account_id;
}
