/*
 * GET and SET register operation tokens, each sent as its constant name.
 */
package app.protocol2;

public enum RegisterOperation implements Token
{
	GET, SET;

	@Override
	public String getValue()
	{
		return name();
	}
}
