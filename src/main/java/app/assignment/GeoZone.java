/*
 * Zone read from a JSON object: its id, its parent id, its names, a boundary polygon, an optional
 * explicit center, sector ids, from/to rule lists, property flags and a sort rank. getCenter
 * prefers the explicit center and otherwise falls back to the polygon's vertex centroid.
 * GeoZoneComparator orders zones so that a parent comes before its children and children are
 * grouped under their parent.
 */
package app.assignment;

import java.util.ArrayList;
import java.util.Comparator;

import org.slf4j.LoggerFactory;

import app.dispatch3.MicroPoint;
import config.Record;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

public class GeoZone {
	public int id = 0;
	public int parentId = 0;
	public String name = "";
	public String code = "";
	public GeoPolygon boundary;
	public MicroPoint center = new MicroPoint();
	private int[] sectorIds = null;
	ArrayList<Record> fromRules;
	ArrayList<Record> toRules;
	private int sortRank = 0;

	ArrayList<GeoZoneProperty> properties = new ArrayList<>();

	/**
	 * Returns null both for a missing array and when no entry yields a rule, so callers test for
	 * null rather than for an empty list. An entry that throws JsonException is logged and
	 * skipped, and so is one for which Record.parse returns null.
	 */
	private ArrayList<Record> parseRules(JsonArray arr) {
		if (arr != null) {
			ArrayList<Record> rules = new ArrayList<>();
			for (int i = 0; i < arr.length(); i++) {
				try {
					Record rule = Record.parse(arr.getObject(i));
					if (rule != null) {
						rules.add(rule);
					}
				} catch (JsonException e) {
					LoggerFactory.getLogger(GeoZone.class).error(null, e);
				}
			}
			if (!rules.isEmpty()) {
				return rules;
			}
		}
		return null;
	}

	public GeoZone(JsonObject2 node) {
		parseJson(node);
	}

	void parseJson(JsonObject2 node) {
		this.id = node.getInt("id");
		this.parentId = node.optInt("parent_id");
		this.name = node.getString("name");
		this.code = node.optString("code");

		this.boundary = new GeoPolygon();
		this.boundary.setBoundary(node.getArray("boundary"));

		JsonArray centerArray = node.optArray("center");
		if ( centerArray != null ){
			this.center.fromJson(centerArray);
		}

		JsonArray qsArray = node.optArray("qs");
		if ( qsArray != null ){
			this.sectorIds = new int[qsArray.length()];
			for ( int i = 0; i< qsArray.length(); ++i ){
				this.sectorIds[i] = qsArray.getInt(i);
			}
		}

		// fromRules and toRules stay null when "rqs" is absent.
		JsonObject2 rqs = node.optObject("rqs");
		if (rqs != null) {
			fromRules = parseRules(rqs.optArray("f"));
			toRules = parseRules(rqs.optArray("t"));
		}

		JsonArray zarr = node.optArray("props");
		if (zarr != null) {
			for (int i = 0; i < zarr.length(); i++) {
				try {
					// Enum.valueOf throws for an unknown name; that entry is silently dropped and
					// the rest are still read.
					GeoZoneProperty prop = GeoZoneProperty.valueOf(zarr.getString(i));
					this.properties.add(prop);
				} catch (Exception e) {
				}
			}
		}

		sortRank = node.optInt("sr");
	}

	/**
	 * Returns a new MicroPoint rather than the stored one, so the field is not handed out.
	 */
	public final MicroPoint getCenter() {
		if ( center != null && center.isSet() ){
			return new MicroPoint(center.lon, center.lat);
		} else {
			GeoPoint p = this.boundary.getCentroid();
			return new MicroPoint(p.x, p.y);
		}
	}

	/**
	 * A parent sorts before its direct child. Otherwise zones are ordered by parent id, with a
	 * top-level zone (parent 0) using its own id, so it sits with its children. Example: zone 5
	 * (parent 0) against zone 7 (parent 5) gives -1. Zone 3 (parent 0) against zone 9 (parent 5)
	 * compares 3 with 5 and gives a negative result. Siblings are ordered by id.
	 */
	public static class GeoZoneComparator implements Comparator<GeoZone> {

		@Override
		public int compare(GeoZone o1, GeoZone o2) {
			int pid1 = o1.parentId;
			int pid2 = o2.parentId;

			if (pid1 != pid2) {

				if (o1.id == pid2) {
					return -1;
				} else if (o2.id == pid1) {
					return 1;
				}

				if (pid1 == 0) {
					pid1 = o1.id;
				}
				if (pid2 == 0) {
					pid2 = o2.id;
				}
				return pid1 - pid2;
			} else {
				return o1.id - o2.id;
			}
		}

	}

	public enum GeoZoneProperty {
		RANK
	}
}
