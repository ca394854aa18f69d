/*
 * A node time window holding a target and a latest time instance, both created empty.
 */
package com.cyridor.common.data.order.route;

import com.cyridor.common.data.time.instance.TimeInstanceSec;

public class NodeTimeWindow
{
	public TimeInstanceSec target=new TimeInstanceSec();
	public TimeInstanceSec latest=new TimeInstanceSec();
}
