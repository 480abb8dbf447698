package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.extensions.GeneralNames;

import java.util.Arrays;

/**
 * The v2Form of an attribute certificate issuer (RFC 5755, implicit tags).
 *
 * <pre>
 * V2Form ::= SEQUENCE {
 *     issuerName             GeneralNames  OPTIONAL,
 *     baseCertificateID  [0] IssuerSerial  OPTIONAL,
 *     objectDigestInfo   [1] ObjectDigestInfo  OPTIONAL }
 * </pre>
 * The IssuerSerial is kept as a plain SEQUENCE of its decoded elements.
 */
public class V2Form extends ASN1Sequence {

    private GeneralNames issuerName_;

    /**
     * Builds the template with every component absent, to decode into.
     */
    public V2Form() {
        super(3);
        issuerName_ = new GeneralNames();
        issuerName_.setOptional(true);
        add(issuerName_);
        add(new ASN1TaggedType(0, new ASN1Sequence(), false, true));
        add(new ASN1TaggedType(1, new ObjectDigestInfo(), false, true));
    }

    /**
     * Builds a V2Form holding only the issuer name.
     */
    public V2Form(GeneralNames issuerName) {
        this();
        issuerName_ = issuerName;
        issuerName_.setOptional(false);
        set(0, issuerName_);
    }

    /**
     * Decodes the DER encoding of a V2Form; IllegalArgumentException if it is malformed.
     */
    public V2Form(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    /**
     * Returns the issuer name, or null when it is absent.
     */
    public GeneralNames getIssuerName() {
        return issuerName_.isOptional() ? null : issuerName_;
    }

    /**
     * Equal when the DER encodings are.
     */
    public boolean equals(Object obj) {
        return (obj instanceof V2Form) && Arrays.equals(encoded(), ((V2Form) obj).encoded());
    }

    public int hashCode() {
        return Arrays.hashCode(encoded());
    }

    /**
     * The DER encoding as a plain SEQUENCE, also when this V2Form is implicitly tagged.
     */
    private byte[] encoded() {
        ASN1Sequence seq = new ASN1Sequence(3);
        seq.addAll(this);
        return ASN1Tools.derEncode(seq);
    }

    public String toString() {
        return "\nV2Form [" + (issuerName_.isOptional() ? "" : "\n  issuerName: " + issuerName_) + "\n]";
    }
}
