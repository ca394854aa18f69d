/*
 * Wraps an int identifier as a value object; its label, equality and hash all come from that int,
 * so ids with the same number are interchangeable as map keys.
 */
package sip;

import app.sip.LabelProvider;

public final class CallId implements LabelProvider {
	private final int value;

	public CallId(int value) {
		this.value = value;
	}

	public String getLabel() {
		return Integer.toString(getValue());
	}

	public int getValue() {
		return value;
	}

	public boolean equals(Object other) {
		return (other instanceof CallId)
				&& ((CallId) other).getValue() == this.getValue();
	}

	public int hashCode() {
		return getValue();
	}

}
