/*
 * A provider's index, name and company with the vehicle types and versions it offers; both lists
 * start empty rather than null.
 */
package com.cyridor.common.data.provider;

import com.cyridor.common.data.vehicle.VehicleType;
import com.cyridor.common.data.vehicle.VehicleVersion;

import java.util.ArrayList;

public class ProviderCaps {
	
	public int pidx;
	public String name;
	public int company_id;	

	public ArrayList<VehicleType> vehicle_types=new ArrayList<VehicleType>();
	public ArrayList<VehicleVersion> vehicle_versions=new ArrayList<VehicleVersion>();
}
