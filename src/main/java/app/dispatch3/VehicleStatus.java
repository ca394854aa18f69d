/*
 * Vehicle schedule state: ids, a DriverShift, a cleared flag and an ordered list of typed schedule
 * entries. fromJson refills the shift fields in place and rebuilds the entries through
 * ScheduleEntry.parse, which picks a subclass from each array's first element. removeStop and
 * removeJob drop entries by id, and copy returns a new list that holds the same entry objects.
 */
package app.dispatch3;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.order.status.OrderStatus;
import com.cyridor.common.data.workshift.DriverShift;

import json.JsonArray;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleStatus
{
	static final Logger	LOG	= LoggerFactory.getLogger(VehicleStatus.class);

	/**
	 * Base of the schedule entries; type holds the tag 1 job, 2 stop, 3 pause or 4 ETA, and
	 * callers check it before downcasting.
	 */
	public static abstract class ScheduleEntry
	{
		public final int	type;

		protected ScheduleEntry(int type)
		{
			this.type = type;
		}

		public static ScheduleEntry parse(JsonArray j)
		{
			// Unknown tags return null, and fromJson adds that null to entries.
			ScheduleEntry entry = null;
			int type = j.getInt(0);
			switch (type)
			{
				case 1:
					entry = new JobEntry(j.getLong(1));
					break;
				case 2:
					entry = new StopEntry(j.getInt(1), j.getInt(2), j.getLong(3), j.getInt(4));
					break;
				case 3:
					entry = new PauseEntry(j.getInt(1), j.getInt(2), j.getLong(3), j.getInt(4));
					break;
				case 4:
					entry = EtaEntry.fromJson(j);
					break;
			}
			return entry;
		}
	}

	public static class JobEntry extends ScheduleEntry
	{
		public long	jobId;

		public JobEntry(long jobId)
		{
			super(1);
			this.jobId = jobId;
		}

	}

	/**
	 * A concrete subclass gives Jackson a non-generic class, so readValue builds NodeETA elements
	 * rather than untyped maps.
	 */
	public static class NodeEtaList extends ArrayList<OrderStatus.NodeETA>
	{}

	public static class EtaEntry extends ScheduleEntry
	{
		public String	name;
		public int		sequence;
		public long		arrivalMillis;
		public int		delay;

		ArrayList<OrderStatus.NodeETA>	etas	= new ArrayList<OrderStatus.NodeETA>();

		public EtaEntry(String name, int sequence, long arrivalMillis, int delay, List<OrderStatus.NodeETA> etas)
		{
			super(4);
			this.name = name;
			this.sequence = sequence;
			this.arrivalMillis = arrivalMillis;
			this.delay = delay;
			// The given list's elements are copied into this entry's own list.
			this.etas.addAll(etas);
		}

		public static EtaEntry fromJson(JsonArray array)
		{
			String name = array.getString(1);
			int sequence = array.getInt(2);
			// Index 3 is in seconds, e.g. 1700 becomes 1700000 ms.
			long arrivalMillis = array.getLong(3) * 1000L;
			int delay = array.getInt(4);
			List<OrderStatus.NodeETA> etas;

			try
			{
				// Index 5 is a string holding JSON; any parse failure falls back to an empty list,
				// so the entry is still built.
				etas = CommonJSONMapper.get().readValue(array.getString(5), NodeEtaList.class);
			}
			catch (Exception e)
			{
				etas = new ArrayList<OrderStatus.NodeETA>();
			}

			return new EtaEntry(name, sequence, arrivalMillis, delay, etas);
		}
	}

	public static class PauseEntry extends ScheduleEntry
	{
		public int	pauseId;
		public int	index;
		public long	timeMillis;
		public int	duration;

		public PauseEntry(int pauseId, int index, long timeMillis, int duration)
		{
			super(3);
			this.pauseId = pauseId;
			this.index = index;
			this.timeMillis = timeMillis;
			this.duration = duration;
		}
	}

	public static class StopEntry extends ScheduleEntry
	{
		public int	stopId;
		public int	index;
		public long	timeMillis;
		public int	duration;
		public int	reserved	= 0;

		public StopEntry(int stopId, int index, long timeMillis, int duration)
		{
			this(stopId, index, timeMillis, duration, 0);
		}

		public StopEntry(int stopId, int index, long timeMillis, int duration, int reserved)
		{
			super(2);
			this.stopId = stopId;
			this.index = index;
			this.timeMillis = timeMillis;
			this.duration = duration;
			this.reserved = reserved;
		}
	}

	public int						driverId	= 0;
	public int						vehicleId	= 0;
	public DriverShift				shift		= new DriverShift();
	public boolean					cleared		= false;
	public ArrayList<ScheduleEntry>	entries		= new ArrayList<ScheduleEntry>();

	protected VehicleStatus()
	{}

	public VehicleStatus(int driverId, int vehicleId, DriverShift shift)
	{
		this.driverId = driverId;
		this.vehicleId = vehicleId;
		this.shift = shift;
		// A null shift is replaced because fromJson writes shift fields in place.
		if (shift == null)
		{
			this.shift = new DriverShift();
		}
	}

	public void fromJson(JsonObject2 json)
	{
		// driverId is not read and keeps its value; ss and sf are seconds scaled to ms.
		vehicleId = json.getInt("vid");

		shift.start = json.getLong("ss") * 1000L;
		shift.finish = json.getLong("sf") * 1000L;
		shift.driver = json.getLong("sd");
		cleared = json.optInt("clr") != 0;

		JsonArray a = json.getArray("e");
		// Cleared before refilling, so if parsing throws partway, entries holds only those parsed
		// before the failure.
		entries.clear();
		for (int i = 0; i < a.length(); ++i)
		{
			entries.add(ScheduleEntry.parse(a.getArray(i)));
		}
	}

	public void removeStop(int stopId)
	{
		// Only the first matching stop is removed; breaking right after the remove also avoids the
		// index shift that the removal causes.
		for (int i = 0; i < entries.size(); ++i)
		{
			ScheduleEntry it = entries.get(i);
			if (it != null && it.type == 2)
			{
				if (((StopEntry) it).stopId == stopId)
				{
					entries.remove(i);
					break;
				}
			}
		}
	}

	public void removeJob(long jobId)
	{
		for (int i = 0; i < entries.size(); ++i)
		{
			ScheduleEntry it = entries.get(i);
			// Null entries from unknown tags are skipped before the downcast.
			if (it != null && it.type == 1)
			{
				if (((JobEntry) it).jobId == jobId)
				{
					entries.remove(i);
					break;
				}
			}
		}
	}

	public VehicleStatus copy()
	{
		// Uses the protected constructor, whose default shift is then replaced by
		// DriverShift.copy.
		VehicleStatus status = new VehicleStatus();
		status.driverId = driverId;
		status.vehicleId = vehicleId;
		status.shift = DriverShift.copy(shift);
		status.cleared = cleared;
		for (ScheduleEntry e : entries)
		{
			// Both lists hold the same entry objects, so edits to an entry show in both, while
			// adding or removing entries in one list does not affect the other.
			status.entries.add(e);
		}
		return status;
	}
}
