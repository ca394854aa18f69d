package dn;

/**
 * A message body whose text (toString) is the JSON that the SDK's JSON helper parses.
 */
public interface Payload {
}
