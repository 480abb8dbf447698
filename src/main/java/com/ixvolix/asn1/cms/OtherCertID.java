package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Sequence;

/**
 * A reference to a certificate in CAdES (RFC 5126).
 *
 * <pre>
 * OtherCertID ::= SEQUENCE {
 *     otherCertHash  OtherHash,
 *     issuerSerial   IssuerSerial OPTIONAL }
 * </pre>
 * The IssuerSerial is kept as a plain SEQUENCE of its decoded elements.
 */
public class OtherCertID extends ASN1Sequence {

    private OtherHash otherCertHash_;
    private ASN1Sequence issuerSerial_;

    /**
     * Builds the template that decoding fills in place.
     */
    public OtherCertID() {
        this(new OtherHash());
    }

    /**
     * Builds a reference by hash only; the issuerSerial is absent.
     */
    public OtherCertID(OtherHash otherCertHash) {
        super(2);
        otherCertHash_ = otherCertHash;
        add(otherCertHash_);
        issuerSerial_ = new ASN1Sequence();
        issuerSerial_.setOptional(true);
        add(issuerSerial_);
    }

    public OtherHash getOtherCertHash() {
        return otherCertHash_;
    }

    /**
     * Returns the issuerSerial, or null when it is absent.
     */
    public ASN1Sequence getIssuerSerial() {
        return issuerSerial_.isOptional() ? null : issuerSerial_;
    }

    public String toString() {
        return "\nOtherCertID [" + otherCertHash_
                + (issuerSerial_.isOptional() ? "" : "\n  issuerSerial: " + issuerSerial_) + "\n]";
    }
}
