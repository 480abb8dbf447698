package com.ixvolix.asn1.exceptions;

/**
 * Thrown when an ASN.1 value cannot be encoded or decoded, for example a DER encoding that is
 * truncated, has a wrong tag or breaks a DER rule. It is a checked exception.
 */
public class ASN1Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public ASN1Exception(String message) {
        super(message);
    }
}
