package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.X509Utils;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * <pre>
 * KeyAgreeRecipientIdentifier ::= CHOICE {
 *     issuerAndSerialNumber IssuerAndSerialNumber,
 *     rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 *
 * RecipientKeyIdentifier ::= SEQUENCE {
 *     subjectKeyIdentifier SubjectKeyIdentifier,
 *     date GeneralizedTime OPTIONAL,
 *     other OtherKeyAttribute OPTIONAL }
 * </pre>
 */
public class KeyAgreeRecipientIdentifier extends ASN1Choice {

    private IssuerAndSerialNumber issuerAndSerialNumber_;
    private ASN1TaggedType rKeyId_;
    private ASN1OctetString subjectKeyIdentifier_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public KeyAgreeRecipientIdentifier() {
        super(2);
        issuerAndSerialNumber_ = new IssuerAndSerialNumber();
        addType(issuerAndSerialNumber_);
        ASN1Sequence keyId = new ASN1Sequence(3);
        subjectKeyIdentifier_ = new ASN1OctetString();
        keyId.add(subjectKeyIdentifier_);
        ASN1GeneralizedTime date = new ASN1GeneralizedTime();
        date.setOptional(true);
        keyId.add(date);
        ASN1Sequence other = new ASN1Sequence();
        other.setOptional(true);
        keyId.add(other);
        rKeyId_ = new ASN1TaggedType(0, keyId, false);
        addType(rKeyId_);
    }

    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber ias) {
        this();
        issuerAndSerialNumber_ = ias;
        setInnerType(ias);
    }

    /**
     * True if this identifier names the certificate: by issuer name and serial number, or by the
     * subject key identifier of rKeyId.
     */
    public boolean isEqualsRecipientIdentifier(X509Certificate cert) {
        if (getInnerType() == rKeyId_) {
            return Arrays.equals(subjectKeyIdentifier_.getByteArray(), X509Utils.getSubjectKeyIdentifier(cert));
        }
        return issuerAndSerialNumber_.getName().getName().equals(cert.getIssuerDN().getName())
                && issuerAndSerialNumber_.getSerialNumber().equals(cert.getSerialNumber());
    }
}
