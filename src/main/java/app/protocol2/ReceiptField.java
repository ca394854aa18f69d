/*
 * Receipt field tokens; each protocol value is the constant's own name.
 */
package app.protocol2;

public enum ReceiptField implements Token
{
	STATE, TARIFF, SUPPL, AMOUNT;

	@Override
	public final String getValue()
	{
		return name();
	}
}
