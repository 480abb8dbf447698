package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

/**
 * <pre>
 * Certificate ::= SEQUENCE {
 *      tbsCertificate      TBSCertificate,
 *      signatureAlgorithm  AlgorithmIdentifier,
 *      signatureValue      BIT STRING }
 * </pre>
 * The TBSCertificate is kept as its DER encoding, so a decoded certificate encodes again to the
 * same bytes.
 */
public class Certificate extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty certificate, the template to decode into.
     */
    public Certificate() {
        super(3);
        add(new ASN1Opaque());
        add(new AlgorithmIdentifier());
        add(new ASN1BitString());
    }

    /**
     * Decodes the DER encoding of a certificate.
     */
    public Certificate(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }
}
