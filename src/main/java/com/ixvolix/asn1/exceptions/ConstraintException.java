package com.ixvolix.asn1.exceptions;

/**
 * Thrown when a value breaks a constraint of its ASN.1 type.
 */
public class ConstraintException extends ASN1Exception {

    private static final long serialVersionUID = 1L;

    public ConstraintException(String message) {
        super(message);
    }
}
