package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The content of content type signedAndEnvelopedData (1.2.840.113549.1.7.4), PKCS #7 (RFC 2315).
 *
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *     version               Version,
 *     recipientInfos        SET OF RecipientInfo,
 *     digestAlgorithms      SET OF DigestAlgorithmIdentifier,
 *     encryptedContentInfo  EncryptedContentInfo,
 *     certificates          [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *     crls                  [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *     signerInfos           SET OF SignerInfo }
 * </pre>
 * The structure only: the recipient infos and the encrypted content info are kept as their DER
 * encodings (ASN1Opaque); nothing is encrypted, decrypted, signed or verified here.
 */
public class SignedAndEnvelopedData extends ASN1Sequence {

    private ASN1Integer version_;
    private ASN1SetOf recipientInfos_;
    private ASN1SetOf digestAlgorithms_;
    private ASN1Opaque encryptedContentInfo_;
    private Certificates certificates_;
    private RevocationInfoChoices crls_;
    private ASN1SetOf signerInfos_;

    /**
     * Builds the template (version 1) that decoding fills in place. Index 4 and 5 are the [0]
     * and [1] wrappers.
     */
    public SignedAndEnvelopedData() {
        super(7);
        version_ = new ASN1Integer(1);
        add(version_);
        recipientInfos_ = new ASN1SetOf(ASN1Opaque.class);
        add(recipientInfos_);
        digestAlgorithms_ = new ASN1SetOf(AlgorithmIdentifier.class);
        add(digestAlgorithms_);
        encryptedContentInfo_ = new ASN1Opaque();
        add(encryptedContentInfo_);
        certificates_ = new Certificates();
        add(new ASN1TaggedType(0, certificates_, false, true));
        crls_ = new RevocationInfoChoices();
        add(new ASN1TaggedType(1, crls_, false, true));
        signerInfos_ = new ASN1SetOf(SignerInfo.class);
        add(signerInfos_);
    }

    /**
     * Decodes the DER encoding; IllegalArgumentException if it is malformed.
     */
    public SignedAndEnvelopedData(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    public BigInteger getVersion() {
        return version_.getBigInteger();
    }

    /**
     * Returns the SET OF RecipientInfo, each an ASN1Opaque.
     */
    public ASN1SetOf getRecipientInfos() {
        return recipientInfos_;
    }

    /**
     * Returns the SET OF AlgorithmIdentifier.
     */
    public ASN1SetOf getDigestAlgorithms() {
        return digestAlgorithms_;
    }

    /**
     * Returns the DER encoding of the EncryptedContentInfo.
     */
    public byte[] getEncryptedContentInfo() {
        return encryptedContentInfo_.getEncoded();
    }

    public Certificates getCertificates() {
        return certificates_;
    }

    public RevocationInfoChoices getCRLs() {
        return crls_;
    }

    /**
     * Returns the SET OF SignerInfo.
     */
    public ASN1SetOf getSignerInfos() {
        return signerInfos_;
    }

    /**
     * Leaves out the certificates and crls when they are empty.
     */
    public void encode(Encoder encoder) throws ASN1Exception, IOException {
        ((ASN1Type) get(4)).setOptional(certificates_.size() == 0);
        ((ASN1Type) get(5)).setOptional(crls_.size() == 0);
        super.encode(encoder);
    }
}
