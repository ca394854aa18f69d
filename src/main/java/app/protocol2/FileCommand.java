/*
 * File command tokens; each one's protocol value is its constant name.
 */
package app.protocol2;

public enum FileCommand implements Token
{
	FILE_PUT, REGISTER_GET, CLEAR;

	@Override
	public String getValue()
	{
		return name();
	}
}
