package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Certificate;

import java.util.Arrays;

/**
 * One entry of a CMS CertificateSet (RFC 5652).
 *
 * <pre>
 * CertificateChoices ::= CHOICE {
 *     certificate          Certificate,
 *     v2AttrCert       [2] IMPLICIT AttributeCertificateV2,
 *     other            [3] IMPLICIT OtherCertificateFormat }
 * </pre>
 * The obsolete extendedCertificate [0] and v1AttrCert [1] alternatives are not decoded. The
 * OtherCertificateFormat is kept as a plain SEQUENCE of its decoded elements. Two choices are
 * equal when their DER encodings are.
 */
public class CertificateChoices extends ASN1Choice {

    /**
     * Builds the template with every alternative, to decode into.
     */
    public CertificateChoices() {
        super(3);
        addType(new Certificate());
        addType(new ASN1TaggedType(2, new AttributeCertificate(), false));
        addType(new ASN1TaggedType(3, new ASN1Sequence(), false));
    }

    public CertificateChoices(Certificate certificate) {
        setInnerType(certificate);
    }

    /**
     * Returns the X.509 certificate, or null when another alternative is held.
     */
    public Certificate getCertificate() {
        return (getInnerType() instanceof Certificate) ? (Certificate) getInnerType() : null;
    }

    public boolean equals(Object obj) {
        return (obj instanceof CertificateChoices) && Arrays.equals(encoded(), ((CertificateChoices) obj).encoded());
    }

    public int hashCode() {
        return Arrays.hashCode(encoded());
    }

    /**
     * The DER encoding, or null when no alternative is selected.
     */
    private byte[] encoded() {
        return (getInnerType() == null) ? null : ASN1Tools.derEncode(this);
    }
}
