/*
 * Advances meter counters once per tick from a FixSource whose getAccuracy value is used as a
 * speed. Each tick turns speed and elapsed time into a distance step, adds it to local totals and
 * to the model's mode and total counters, and passes it to the run model in run mode or the wait
 * model in wait mode. previous.time marks the last counted sample and current.time the last tick,
 * so distance and time are measured from different points.
 */
package meter;

import app.meter3.Tickable;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;
import com.cyridor.driver.app.DriverApp;

public class MeterTicker implements Tickable
{
	public static class Sample
	{
		public long time;
		public double speed;
	}
	
	public interface FixSource
	{
		long getTime();
		int getAccuracy();
		
	}
	
	public static class Totals
	{
		public long distance;
		public long idleTicks;
		public long ticks;
		
		public Totals()
		{
			this.distance = 0;
			this.ticks = 0;
		}
	}
	
	public class TripState
	{
		Sample current;
		Sample previous;

		boolean moving;
		
		public TripState()
		{
			this.current = new Sample();
			this.previous = new Sample();
			
			this.moving = false;
		}
	}
	
	final TripState 		state;
	final Totals			totals;
	final CoreMeterModel model;
	final CoreMeterModel waitModel;
	
	final FixSource		source;
		
	public MeterTicker(FixSource source,CoreMeterModel model,CoreMeterModel waitModel)
	{
		this.state = new TripState();
		this.totals = new Totals();
			
		this.model = model;
		this.waitModel = waitModel;
				
		this.source = source;
		
		DriverApp.getInstance().getRideController().obdStart();
		
	}
	
	@Override 
	public void tick()
	{
		long dt;
		long dd;
		boolean elapsed;
		
			long ct = this.source.getTime();
			double speed = this.source.getAccuracy();
			
			if (this.state.current.time > 0)
			{
				// Clamped so a clock that goes backwards yields zero rather than negative
				// distance.
				dt = Math.max(ct - this.state.previous.time,0);
				// a sample less than 500 ms after the previous one does not count as elapsed
				if (dt < 500)
				{
					elapsed = false;	
				} else {
					elapsed = true; 
				}
			} else {
				dt = 0;
				elapsed = true;
			}
				
			// Example: dt 1000 and speed 36 give 36/3.6 = 10 per unit of dt, so dd is 10000.
			dd = (long)(dt*(speed/3.6));

		CoreMeterState state;
		CoreMeterState.Counter counter;
		
			state = model.getState();
			counter = state.mode_counters.get(state.mode);
			
			// The first run-mode tick while not yet moving is also counted, even inside 500 ms;
			// nothing in this class resets moving to false.
			if (((!this.state.moving) && (state.mode == Mode.run))||elapsed)
			{
				this.state.previous.time = ct;
				if (elapsed)
				{
					this.totals.idleTicks++;
				}

				this.totals.distance += dd;
				counter.distance += dd;

				state.total_counter.distance += dd;

				if (state.mode == Mode.run)
				{
					this.state.moving = true;
					this.model.consume(dd,dt,ct);
				}
				this.totals.ticks++;
			} else {
				// the next counted sample covers this stretch again
				dd = 0;
			}
			
			if (this.state.current.time > 0)
			{
				// Time is taken from the last tick, so time counters grow on every tick, even when
				// its distance was not counted.
				dt = Math.max(ct - this.state.current.time,0);
				
					counter.time += dt;				
					counter.stampTime(ct);
					state.total_counter.time += dt;
			} else {
				dt = 0;
			}
			
			if (state.mode == Mode.wait)
			{
				if (this.waitModel != null)
				{
					this.waitModel.consume(dd,dt,ct);
				}
			}
			
			this.state.current.time = ct;
			this.state.current.speed = speed;
		
	}
}
