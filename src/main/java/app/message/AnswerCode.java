/*
 * Wraps each answer code around a protocol response token and reports that token's string as its
 * value; normalized() turns the data-carrying codes into plain success.
 */
package app.message;

import app.protocol2.ResponseToken;
import app.protocol2.Token;

public enum AnswerCode implements Token {
	ANSWER_SUCCESS(ResponseToken.TOKEN_OK),
	ANSWER_ERROR(ResponseToken.TOKEN_ERROR),
	ANSWER_UNAUTHORISED(ResponseToken.TOKEN_UNAUTHORISED),
	ANSWER_ABORTED(ResponseToken.TOKEN_ABORTED),
	/**
	 * These four codes share TOKEN_META_COMPLEX, so getValue returns the same string for each of
	 * them.
	 */
	ANSWER_DATA(ResponseToken.TOKEN_META_COMPLEX),
	ANSWER_REG(ResponseToken.TOKEN_META_COMPLEX),
	ANSWER_CRC32(ResponseToken.TOKEN_META_COMPLEX),
	ANSWER_ECHO(ResponseToken.TOKEN_META_COMPLEX);
	
	private final ResponseToken token;
	
	private AnswerCode(ResponseToken token) {
		this.token = token;
	}
	
	@Override
	public final String getValue() {
		return token.getValue();
	}
	
	public final AnswerCode normalized() {
		// For example, ANSWER_CRC32.normalized() yields ANSWER_SUCCESS, while ANSWER_ERROR returns
		// itself.
		if (token == ResponseToken.TOKEN_META_COMPLEX) {
			return AnswerCode.ANSWER_SUCCESS;
		} else {
			return this;
		}
	}
}
