/*
 * Event kinds whose value is the constant's name, except REG_WRITE, which reports REG.
 */
package app.message;

import app.protocol2.Token;

public enum EventType implements Token {
	TOUCH,
	LOG,
	SERVICE,
	ROOFLIGHT,
	REG_WRITE {
		@Override
		public String getValue() {
			return "REG";
		}
	};
	
	@Override
	public String getValue() {
		return this.name();
	}
}
