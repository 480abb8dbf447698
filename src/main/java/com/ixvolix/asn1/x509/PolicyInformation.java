package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * PolicyInformation ::= SEQUENCE {
 *      policyIdentifier   CertPolicyId,
 *      policyQualifiers   SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
 * </pre>
 * The qualifiers are decoded as an open type.
 */
public class PolicyInformation extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    /**
     * Decodes a PolicyInformation from a DER stream.
     */
    public PolicyInformation(InputStream in) throws ASN1Exception, IOException {
        super(2);
        add(new ASN1ObjectIdentifier());
        ASN1OpenType qualifiers = new ASN1OpenType();
        qualifiers.setOptional(true);
        add(qualifiers);
        decode(new DERDecoder(in));
    }
}
