/*
 * Lists the meter states with the text label each uses at the start of a query; MeterMode.parse
 * matches these labels by longest prefix, and each toString writes them back.
 */
package meter.mode;

public enum MeterType {
	METER_OFF("OFF"),
	METER_FOR_HIRE("FR"),
	METER_MAINTENANCE("MAI"),
	METER_CONTRACT("SP"),
	METER_HIRED("HR"),
	METER_TO_PAY("TOP"),
	METER_TO_PAY_ALT("PAY"),
	METER_ROUTE("ROU"),
	METER_FARE_QUERY("FQ"),
	METER_GENERAL_STATUS("GQ"),
	METER_START_SHIFT("FD");

	private final String label;
	public final String getLabel() {
		return label;
	}
	MeterType(String label) {
		this.label = label;
	}
}
