package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1SequenceOf;

/**
 * The SafeContents of PKCS #12, also the value of a safeContentsBag:
 * <pre>
 * SafeContents ::= SEQUENCE OF SafeBag
 * </pre>
 */
public class SafeContents extends ASN1SequenceOf implements ASN1RegisteredType {

    private static final long serialVersionUID = 1L;

    /** The bag's registered type ID. */
    public static final String OID = "1.2.840.113549.1.12.10.1.6";

    public SafeContents() {
        super(SafeBag.class);
    }

    /**
     * Returns the bag's registered type ID.
     */
    public ASN1ObjectIdentifier getOID() {
        return new ASN1ObjectIdentifier(OID);
    }
}
