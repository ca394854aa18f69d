/*
 * Protocol response tokens with their literal wire strings: six single-character line prefixes,
 * followed by word tokens.
 */
package app.protocol2;

public enum ResponseToken implements Token
{
	TOKEN_EVENT("!"),
	TOKEN_NOTIFICATION("*"),
	TOKEN_ANSWER(">"),
	TOKEN_COMMENT("#"),
	TOKEN_PCOMMAND("+"),
	TOKEN_PROMPT("$"),

	TOKEN_OK("OK"),
	TOKEN_ERROR("ERROR"),
	TOKEN_UNAUTHORISED("UNAUTHORISED"),
	TOKEN_ABORTED("ABORTED"),
	TOKEN_BOF("BOF"),
	TOKEN_EOF("EOF"),
	TOKEN_AWAITING_FILE("AWAITING-FILE"),
	TOKEN_ABORT("ABORT"),
	TOKEN_RESET("RESET"),
	TOKEN_CONTINUE("CONTINUE"),

	/**
	 * Placeholder token with an empty value.
	 */
	TOKEN_META_COMPLEX("");

	private final String value;

	ResponseToken(String v)
	{
		value = v;
	}

	@Override
	public final String getValue()
	{
		return value;
	}

	/**
	 * True only for the six prefix markers !, *, >, #, + and $; every word token returns false.
	 */
	public final boolean isPrefixToken()
	{
		return this == TOKEN_EVENT || this == TOKEN_NOTIFICATION || this == TOKEN_ANSWER
			|| this == TOKEN_COMMENT || this == TOKEN_PCOMMAND || this == TOKEN_PROMPT;
	}
}
