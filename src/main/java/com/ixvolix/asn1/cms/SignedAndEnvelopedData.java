package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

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

    private ASN1SetOf recipientInfos_;
    private ASN1Opaque encryptedContentInfo_;
    private ASN1SetOf signerInfos_;

    /**
     * Builds the template (version 1) that decoding fills in place.
     */
    public SignedAndEnvelopedData() {
        super(7);
        add(new ASN1Integer(1));
        recipientInfos_ = new ASN1SetOf(ASN1Opaque.class);
        add(recipientInfos_);
        add(new ASN1SetOf(AlgorithmIdentifier.class));
        encryptedContentInfo_ = new ASN1Opaque();
        add(encryptedContentInfo_);
        add(new ASN1TaggedType(0, new Certificates(), false, true));
        add(new ASN1TaggedType(1, new RevocationInfoChoices(), false, true));
        signerInfos_ = new ASN1SetOf(SignerInfo.class);
        add(signerInfos_);
    }

    /**
     * Returns the SET OF RecipientInfo, each an ASN1Opaque.
     */
    public ASN1SetOf getRecipientInfos() {
        return recipientInfos_;
    }

    /**
     * Returns the DER encoding of the EncryptedContentInfo.
     */
    public byte[] getEncryptedContentInfo() {
        return encryptedContentInfo_.getEncoded();
    }

    /**
     * Returns the SET OF SignerInfo.
     */
    public ASN1SetOf getSignerInfos() {
        return signerInfos_;
    }
}
