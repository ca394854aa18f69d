/*
 * Data holder for accuracy counts and max, min and average values, split into included and
 * excluded groups.
 */
package com.cyridor.common.quanetro.driver;

public class AccuracyStats {
	static public class Stats {
		public int count=0;
		public double max=0.0;
		public double min=Double.MAX_VALUE;
		public double average=0.0;
	}

	public Stats included = new AccuracyStats.Stats();
	public Stats excluded = new AccuracyStats.Stats();
	public int no_accuracy_count = 0;
}
