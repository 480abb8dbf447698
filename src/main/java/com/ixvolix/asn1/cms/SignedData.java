package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * The content of content type id-signedData (1.2.840.113549.1.7.2), RFC 5652.
 *
 * <pre>
 * SignedData ::= SEQUENCE {
 *     version           CMSVersion,
 *     digestAlgorithms  SET OF DigestAlgorithmIdentifier,
 *     encapContentInfo  EncapsulatedContentInfo,
 *     certificates      [0] IMPLICIT CertificateSet OPTIONAL,
 *     crls              [1] IMPLICIT RevocationInfoChoices OPTIONAL,
 *     signerInfos       SET OF SignerInfo }
 * </pre>
 * The certificates are X.509 certificates only (Certificates). Nothing is signed or verified
 * here: the SignerInfos come signed. Wrapping in a ContentInfo is the caller's job.
 */
public class SignedData extends ASN1Sequence {

    /**
     * The content type id-data.
     */
    public static final String id_data = "1.2.840.113549.1.7.1";

    private ASN1Integer version_;
    private ASN1SetOf digestAlgorithms_;
    private EncapsulatedContentInfo encapContentInfo_;
    private Certificates certificates_;
    private RevocationInfoChoices crls_;
    private ASN1SetOf signerInfos_;

    /**
     * Builds an empty SignedData (version 1), also the template that decoding fills in place.
     * Index 0 version, 2 content, 3 and 4 the [0] and [1] wrappers.
     */
    public SignedData() {
        super(6);
        version_ = new ASN1Integer(1);
        add(version_);
        digestAlgorithms_ = new ASN1SetOf(AlgorithmIdentifier.class);
        add(digestAlgorithms_);
        encapContentInfo_ = new EncapsulatedContentInfo();
        add(encapContentInfo_);
        certificates_ = new Certificates();
        add(new ASN1TaggedType(0, certificates_, false, true));
        crls_ = new RevocationInfoChoices();
        add(new ASN1TaggedType(1, crls_, false, true));
        signerInfos_ = new ASN1SetOf(SignerInfo.class);
        add(signerInfos_);
    }

    /**
     * Builds a SignedData around the given content; version 3 when its type is not id-data.
     */
    public SignedData(EncapsulatedContentInfo encapContentInfo) {
        this();
        encapContentInfo_ = encapContentInfo;
        set(2, encapContentInfo_);
        if (!id_data.equals(encapContentInfo_.getContentType()))
            setVersion(3);
    }

    private void setVersion(int version) {
        version_ = new ASN1Integer(version);
        set(0, version_);
    }

    /**
     * Adds a certificate unless one with the same issuer and serial number is present.
     *
     * @return true if it was added
     */
    public boolean addCertificate(X509Certificate certificate) throws CertificateEncodingException {
        return certificates_.addCertificate(certificate);
    }

    /**
     * Adds a signed SignerInfo and its digest algorithm (once); a version 3 SignerInfo makes
     * this version 3.
     */
    public void addSignerInfo(SignerInfo signerInfo) {
        signerInfos_.add(signerInfo);
        if (!digestAlgorithms_.contains(signerInfo.getDigestAlgorithm()))
            digestAlgorithms_.add(signerInfo.getDigestAlgorithm());
        if (signerInfo.getVersion().intValue() == 3)
            setVersion(3);
    }

    public BigInteger getVersion() {
        return version_.getBigInteger();
    }

    public EncapsulatedContentInfo getEncapContentInfo() {
        return encapContentInfo_;
    }

    public Certificates getCertificates() {
        return certificates_;
    }

    /**
     * Leaves out the certificates and crls when they are empty.
     */
    public void encode(Encoder encoder) throws ASN1Exception, IOException {
        ((ASN1Type) get(3)).setOptional(certificates_.size() == 0);
        ((ASN1Type) get(4)).setOptional(crls_.size() == 0);
        super.encode(encoder);
    }
}
