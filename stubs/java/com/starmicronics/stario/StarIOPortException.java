package com.starmicronics.stario;

/**
 * Stand-in for the Star printer library's port exception (the library is not served by a
 * registry).
 */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
