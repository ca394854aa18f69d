package app.protocol2;

/**
 * A zone identified by a one-character code.
 *
 * Example: {@code ZONE_A} is zone A, {@code ZONE_S} is an S zone.
 */
public enum Zone implements Token
{
	ZONE_A("a"), ZONE_B("b"), ZONE_C("c"), ZONE_D("d"), ZONE_I("i"), ZONE_Z("z"), ZONE_S("s"), ZONE_1("1"), ZONE_2("2"), ZONE_3("3"), ZONE_4("4"), ZONE_5("5"), ZONE_6("6");

	private final String code;

	Zone(String code)
	{
		this.code = code;
	}

	@Override
	public String getValue()
	{
		// The wire code is lower case, so parsing "A" finds no zone.
		return code;
	}
}
