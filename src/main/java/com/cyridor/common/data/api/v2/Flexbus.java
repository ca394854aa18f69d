/*
 * Request and response shapes for scheduled lines: departure infos per date over a time range,
 * trips between two locations at a target time with products and legal info, and storing or
 * fetching lines and schedules. Most request objects pre-build their nested objects so callers
 * fill them in place.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.container.OrderContainerData;
import com.cyridor.common.data.rideshare.legal.LegalInfo;
import com.cyridor.common.data.rideshare.line.Line;
import com.cyridor.common.data.rideshare.line.LineSchedule;
import com.cyridor.common.data.rideshare.line.departure.LineDeparture;
import com.cyridor.common.data.rideshare.line.departure.info.DateDeparturesInfo;
import com.cyridor.common.data.rideshare.line.info.LineScheduleInfo;
import com.cyridor.common.data.rideshare.line.trip.LineTripWithOptions;
import com.cyridor.common.data.rideshare.product.Product;
import com.cyridor.common.data.time.instance.TimeInstance;

import java.util.ArrayList;
import java.util.List;

public class Flexbus
{

	public static class GetOrdersForDepartureRequest
	{
		/**
		 * Pre-built so callers can set the departure's fields directly.
		 */
		public LineDeparture line_departure = new LineDeparture();
	}

	public static class GetLineDeparturesInfoRequest
	{
		public String line_id;
		public TimeRange time_range = new TimeRange();
	}

	/**
	 * The enclosing requests create a TimeRange, but its start and end stay null until they are
	 * set.
	 */
	public static class TimeRange
	{
		public TimeInstance start;
		public TimeInstance end;
	}

	public static class GetLineDeparturesInfoResponse
	{
		public List<DateDeparturesInfo> date_infos = new ArrayList<>();
		public String line_id;
		/**
		 * Carries the request's two fields plus the date infos, which start empty.
		 */
		public TimeRange time_range = new TimeRange();
	}

	public static class GetLineTripsRequest
	{
		public Location from;
		public Location to;
		public TimeInstance target_time;
	}

	/**
	 * Adds a company id to the trip query and is otherwise identical to GetLineTripsRequest.
	 */
	public static class GetLineTripsWitchCompanyIdRequest extends GetLineTripsRequest
	{
		public int company_id;
	}

	public static class GetLineTripsResponse
	{
		/**
		 * All three start non-null, so a result with no trips still has empty lists and a legal
		 * object.
		 */
		public List<LineTripWithOptions> line_trips = new ArrayList<>();
		public List<Product> products = new ArrayList<>();
		public LegalInfo legal = new LegalInfo();
	}

	public static class LineResponse
	{
		public Line line;
	}

	public static class LineResponseWithLocations extends LineResponse
	{
		/**
		 * Extends the line response with a list of locations that starts empty.
		 */
		public List<Location> locations = new ArrayList<>();
	}

	public static class LinesResponse
	{
		/**
		 * Unlike the initialised lists above, this list and line_schedules below start null.
		 */
		public List<Line> lines;
	}

	public static class StoreLineRequest
	{
		public Line line;
	}

	public static class LineScheduleResponse
	{
		public LineSchedule line_schedule;
	}

	public static class LineSchedulesResponse
	{
		public List<LineSchedule> line_schedules;
	}

	public static class StoreLineScheduleRequest
	{
		public LineSchedule line_schedule;
	}

	public static class GetLineSchedulesInfoRequest
	{
		public int company_id;
		public TimeInstance target_time;
	}

	public static class GetLineSchedulesInfoResponse
	{
		public List<LineScheduleInfo> line_schedules = new ArrayList<>();
	}

	public static class GetLineRequest
	{
		public int company_id;
		public String line_id;
	}

	/**
	 * Reuses the generic many-resources wrapper, so it carries resources and ts.
	 */
	public static class GetManyOrdersResponse extends BaseTypes.GetManyResourcesResponse<OrderContainerData>
	{

	}
}
