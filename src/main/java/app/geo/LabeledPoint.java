/*
 * A MicroPoint paired with a text label; label starts null.
 */
package app.geo;

import app.dispatch3.MicroPoint;

public class LabeledPoint 
{
	public MicroPoint	point;
	
	public String		label;
	
	public LabeledPoint()
	{
		super();
		this.point = new MicroPoint();
	}
}
