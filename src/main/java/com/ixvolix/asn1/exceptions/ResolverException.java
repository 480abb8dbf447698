package com.ixvolix.asn1.exceptions;

/**
 * Thrown when the ASN.1 type of an open value cannot be resolved.
 */
public class ResolverException extends ASN1Exception {

    private static final long serialVersionUID = 1L;

    public ResolverException(String message) {
        super(message);
    }
}
