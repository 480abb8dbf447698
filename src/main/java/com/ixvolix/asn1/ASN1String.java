package com.ixvolix.asn1;

/**
 * An ASN.1 character string.
 */
public interface ASN1String extends ASN1Type {

    String getString();
}
