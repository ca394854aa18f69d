/*
 * Lists the four kinds of meter response, each tied to the response token that starts its line, so
 * Response2.toString prints the same prefix that parse recognises.
 */
package app.message;

import app.protocol2.ResponseToken;
import app.protocol2.Token;

public enum ResponseType implements Token {
  /**
   * Event
   */
  RESPONSE_EVENT(ResponseToken.TOKEN_EVENT),

  /**
   * Prompt
   */
  RESPONSE_PROMPT(ResponseToken.TOKEN_PROMPT),

  /**
   * Answer
   */
  RESPONSE_ANSWER(ResponseToken.TOKEN_ANSWER),

  /**
   * File access
   */
  RESPONSE_NOTIFICATION(ResponseToken.TOKEN_NOTIFICATION);

  private final Token token;

  private ResponseType(Token token) {
    this.token = token;
  }

  /**
   * @return server representation
   */
  @Override
  public String getValue() {
    return this.token.getValue();
  }
}
