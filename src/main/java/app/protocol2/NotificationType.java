/*
 * File transfer notification tokens that take their value from a ResponseToken, so
 * NOTIFICATION_FILE_BEGIN is sent as "BOF".
 */
package app.protocol2;

public enum NotificationType implements Token
{
	NOTIFICATION_FILE_AWAIT(ResponseToken.TOKEN_AWAITING_FILE),
	NOTIFICATION_FILE_BEGIN(ResponseToken.TOKEN_BOF),
	NOTIFICATION_FILE_END(ResponseToken.TOKEN_EOF);

	private final Token token;

	NotificationType(Token tkn)
	{
		this.token = tkn;
	}

	@Override
	public String getValue()
	{
		return token.getValue();
	}
}
