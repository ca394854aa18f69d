package com.cyridor.common.data.vehicle;

/**
 * What an order's status shows of the driver serving it.
 */
public class PublicDriverInfo {
    public long id;
    public String name = "";
}
