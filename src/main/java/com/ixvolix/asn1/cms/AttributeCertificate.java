package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * An attribute certificate (RFC 5755).
 *
 * <pre>
 * AttributeCertificate ::= SEQUENCE {
 *     acinfo               AttributeCertificateInfo,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING }
 * </pre>
 * The AttributeCertificateInfo is kept as its DER encoding, so a decoded certificate encodes
 * again to the same bytes.
 */
public class AttributeCertificate extends ASN1Sequence {

    /**
     * Builds the empty template that decoding fills in place.
     */
    public AttributeCertificate() {
        super(3);
        add(new ASN1Opaque());
        add(new AlgorithmIdentifier());
        add(new ASN1BitString());
    }
}
