package com.cyridor.common.data.job.extra;

/**
 * Details of the customer account a client is billed to.
 */
public class ClientAccountExtra {
    public String name = "";
    public String number = "";
}
