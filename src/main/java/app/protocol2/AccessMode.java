/*
 * Token pair READ and WRITE whose protocol value is the constant name.
 */
package app.protocol2;

public enum AccessMode implements Token
{
	READ, WRITE;

	@Override
	public String getValue()
	{
		return name();
	}
}
