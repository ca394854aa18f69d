/*
 * GET and PUT operation tokens, each sent as its constant name.
 */
package app.protocol2;

public enum Operation implements Token
{
	GET, PUT;

	@Override
	public String getValue()
	{
		return name();
	}
}
