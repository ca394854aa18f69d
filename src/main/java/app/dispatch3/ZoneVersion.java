package app.dispatch3;

/**
 * Identifies the zone set in use; version 0 means zones are off.
 */
public class ZoneVersion {

	public final int version;

	public ZoneVersion(int version) {
		this.version = version;
	}
}
