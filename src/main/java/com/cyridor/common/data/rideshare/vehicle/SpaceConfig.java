/*
 * Describes a vehicle's space layout by id, label, locked flag and a list of spaces, each with an
 * optional grid position, integer capacities and string props keyed by string.
 */
package com.cyridor.common.data.rideshare.vehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaceConfig
{

	public static class SpacePosition
	{
		public int row;
		public int col;
		public int level;

		@Override
		public String toString()
		{
			// Row 2, col 1, level 0 prints as "2,1,0".
			return row + "," + col + "," + level;
		}
	}

	public static class Space
	{
		public String						id;
		public String						label;
		/**
		 * Stays null unless a position is assigned.
		 */
		public SpacePosition				position	= null;
		public HashMap<String, Integer>		capacities;
		public HashMap<String, String>		props;

		public Space()
		{
			capacities = new HashMap<>();
			props = new HashMap<>();
		}
	}

	public String				id;
	public String				label;

	public ArrayList<Space>		spaces;

	public boolean				locked = false;

	public SpaceConfig()
	{
		spaces = new ArrayList<Space>();
	}

}
