package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;

/**
 * The CrlBag of PKCS #12:
 * <pre>
 * CrlBag ::= SEQUENCE {
 *      crlId  OBJECT IDENTIFIER,
 *      crlValue  [0] EXPLICIT ANY DEFINED BY crlId }
 * </pre>
 */
public class CrlBag extends ASN1Sequence implements ASN1RegisteredType {

    private static final long serialVersionUID = 1L;

    /** The bag's registered type ID. */
    public static final String OID = "1.2.840.113549.1.12.10.1.4";

    /**
     * Builds an empty bag, the template to decode into.
     */
    public CrlBag() {
        super(2);
        add(new ASN1ObjectIdentifier());
        add(new ASN1TaggedType(0, new ASN1OpenType(), true));
    }

    /**
     * Returns the bag's registered type ID.
     */
    public ASN1ObjectIdentifier getOID() {
        return new ASN1ObjectIdentifier(OID);
    }
}
