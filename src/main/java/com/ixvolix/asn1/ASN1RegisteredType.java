package com.ixvolix.asn1;

/**
 * An ASN.1 type registered under an object identifier.
 */
public interface ASN1RegisteredType extends ASN1Type {

    ASN1ObjectIdentifier getOID();
}
