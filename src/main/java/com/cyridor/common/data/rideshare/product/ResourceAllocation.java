/*
 * Holds the spaces a product takes in a SpaceMap; starts fixed with a new map.
 */
package com.cyridor.common.data.rideshare.product;

import com.cyridor.common.data.rideshare.capacity.SpaceMap;

public class ResourceAllocation
{
	public boolean					fixed;
	public SpaceMap					spaces;	

	public ResourceAllocation()
	{
		this.fixed = true;
		this.spaces = new SpaceMap();
	}
}
