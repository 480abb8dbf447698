package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;

/**
 * <pre>
 * OriginatorInfo ::= SEQUENCE {
 *     certs [0] IMPLICIT CertificateSet OPTIONAL,
 *     crls [1] IMPLICIT RevocationInfoChoices OPTIONAL }
 * </pre>
 * Certificates and revocation entries are kept as their DER encodings. A new OriginatorInfo
 * holds neither.
 */
public class OriginatorInfo extends ASN1Sequence {

    public OriginatorInfo() {
        super(2);
        add(new ASN1TaggedType(0, new ASN1SetOf(ASN1Opaque.class), false, true));
        add(new ASN1TaggedType(1, new ASN1SetOf(ASN1Opaque.class), false, true));
    }
}
