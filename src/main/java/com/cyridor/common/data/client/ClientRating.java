/*
 * A client's rating and comment for a driver on a job or order, with a timestamp.
 */
package com.cyridor.common.data.client;

public class ClientRating {
    public String id;
    public int company_id;
    public int client_id;
    public int driver_id;
    public long timestamp;
    public long job_id;
    public String order_id;
    public int rating;
    public String comment;
}
