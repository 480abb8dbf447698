package com.ixvolix.asn1.x501;

/**
 * Thrown when a distinguished name string cannot be parsed.
 */
public class BadNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadNameException(String message) {
        super(message);
    }
}
