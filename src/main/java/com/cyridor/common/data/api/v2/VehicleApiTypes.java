/*
 * SpaceConfig-typed names for the generic store, get-many and get-one wrappers; they add no fields
 * beyond the generic ones.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.rideshare.vehicle.SpaceConfig;

public class VehicleApiTypes
{
	public static class StoreSpaceConfigRequest extends BaseTypes.StoreResourceRequest<SpaceConfig>
	{

	}

	public static class GetManySpaceConfigsResponse extends BaseTypes.GetManyResourcesResponse<SpaceConfig>
	{

	}

	public static class GetSpaceConfigResponse extends BaseTypes.GetResourceResponse<SpaceConfig>
	{

	}
}
