/*
 * A request to join a ride-share job, giving the requester, the job id, and the ride alternatives
 * with and without the join.
 */
package com.cyridor.common.data.rideshare.legacy;

public class RideShareJoinRequest {
	public ClientInfo requester=new ClientInfo();
	public long job_id;
	public RideShareAlternative with=new RideShareAlternative();
	public RideShareAlternative without=new RideShareAlternative();
	
	public static class ClientInfo {
		public long id;
		public String name;
		public String picture_url;
		public String phone;
	}
}
