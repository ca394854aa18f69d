/*
 * The answer Command.resultFor gives to a session state: send, wait or error.
 */
package command;

public enum Outcome {

    SEND,

    WAIT,

    ERROR
}
