/*
 * Adds a version to group-1 records and picks the concrete class by the type key; only type 1
 * builds a ProfileRecord.
 */
package config;

public abstract class VersionedRecord extends Record {
	public final int version;
	public VersionedRecord(int version) {
		super(1);
		this.version = version;
	}
	public static VersionedRecord create(json.JsonObject2 json) {
		switch(json.getInt(KEY_TYPE)) {
			case 1:
				return new ProfileRecord(json);
		}
		return null;
	}
}
