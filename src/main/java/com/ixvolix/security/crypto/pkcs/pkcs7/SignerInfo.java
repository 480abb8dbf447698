package com.ixvolix.security.crypto.pkcs.pkcs7;

import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

/**
 * PKCS #7 / CMS SignerInfo (RFC 5652) with an IssuerAndSerialNumber signer identifier:
 *
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *   version                   CMSVersion,
 *   sid                       IssuerAndSerialNumber,
 *   digestAlgorithm           DigestAlgorithmIdentifier,
 *   signedAttrs           [0] IMPLICIT SignedAttributes OPTIONAL,
 *   signatureAlgorithm        SignatureAlgorithmIdentifier,
 *   signature                 OCTET STRING,
 *   unsignedAttrs         [1] IMPLICIT UnsignedAttributes OPTIONAL }
 * </pre>
 *
 * Digests and signatures are asked of the provider "AMB", by the names JCA gives for the OIDs.
 */
public class SignerInfo {

    private BigInteger version = BigInteger.ONE;
    private X500Principal issuerName;
    private BigInteger certificateSerialNumber;
    private AlgorithmId digestAlgorithmId;
    private PKCS9Attributes authenticatedAttributes;
    private AlgorithmId digestEncryptionAlgorithmId;
    private byte[] encryptedDigest;
    /** The unsigned attributes as read ([1] element), written back as they are; or null. */
    private DerValue unauthenticatedAttributes;

    /**
     * Builds a signed SignerInfo (version 1).
     *
     * @param issuerName issuer of the signer's certificate
     * @param serial serial number of the signer's certificate
     * @param digestAlgorithmId the digest algorithm
     * @param authenticatedAttributes the signed attributes, or null
     * @param digestEncryptionAlgorithmId the signature algorithm (e.g. rsaEncryption)
     * @param encryptedDigest the signature over the DER of the signed attributes (a SET OF), or
     *        over the content when there are none
     */
    public SignerInfo(X500Principal issuerName, BigInteger serial, AlgorithmId digestAlgorithmId,
            PKCS9Attributes authenticatedAttributes, AlgorithmId digestEncryptionAlgorithmId,
            byte[] encryptedDigest) {
        this.issuerName = issuerName;
        this.certificateSerialNumber = serial;
        this.digestAlgorithmId = digestAlgorithmId;
        this.authenticatedAttributes = authenticatedAttributes;
        this.digestEncryptionAlgorithmId = digestEncryptionAlgorithmId;
        this.encryptedDigest = encryptedDigest;
    }

    /**
     * Parses a DER SignerInfo.
     */
    SignerInfo(DerValue derValue) throws IOException {
        if (derValue.tag != DerValue.tag_Sequence) {
            throw new IOException("SignerInfo: SEQUENCE expected");
        }
        DerInputStream in = derValue.data;
        version = in.getBigInteger();
        DerValue[] ias = in.getSequence(2);
        if (ias.length != 2) {
            throw new IOException("SignerInfo: IssuerAndSerialNumber expected");
        }
        issuerName = new X500Principal(ias[0].toByteArray());
        certificateSerialNumber = ias[1].getBigInteger();
        digestAlgorithmId = AlgorithmId.parse(in.getDerValue());
        if ((byte) in.peekByte() == (byte) 0xA0) {
            authenticatedAttributes = new PKCS9Attributes(in.getDerValue());
        }
        digestEncryptionAlgorithmId = AlgorithmId.parse(in.getDerValue());
        encryptedDigest = in.getOctetString();
        if (in.available() > 0) {
            unauthenticatedAttributes = in.getDerValue();
        }
        if (in.available() > 0) {
            throw new IOException("SignerInfo: extra data");
        }
    }

    /**
     * Writes the DER SignerInfo.
     */
    void encode(DerOutputStream out) throws IOException {
        DerOutputStream seq = new DerOutputStream();
        seq.putInteger(version);
        DerOutputStream ias = new DerOutputStream();
        ias.write(issuerName.getEncoded());
        ias.putInteger(certificateSerialNumber);
        seq.write(DerValue.tag_Sequence, ias);
        digestAlgorithmId.encode(seq);
        if (authenticatedAttributes != null) {
            byte[] attrs = authenticatedAttributes.getDerEncoding();
            attrs[0] = (byte) 0xA0;
            seq.write(attrs);
        }
        digestEncryptionAlgorithmId.encode(seq);
        seq.putOctetString(encryptedDigest);
        if (unauthenticatedAttributes != null) {
            seq.putDerValue(unauthenticatedAttributes);
        }
        out.write(DerValue.tag_Sequence, seq);
    }

    public AlgorithmId getDigestAlgorithmId() {
        return digestAlgorithmId;
    }

    public PKCS9Attributes getAuthenticatedAttributes() {
        return authenticatedAttributes;
    }

    public AlgorithmId getDigestEncryptionAlgorithmId() {
        return digestEncryptionAlgorithmId;
    }

    public byte[] getEncryptedDigest() {
        return encryptedDigest;
    }

    /**
     * Returns the GOST 34.311-95 hash of the stream, with the default S-box of DSTU 4145 (the
     * key's own S-box is not read).
     */
    public byte[] getGOSTDigestByPublicKey(PublicKey key, InputStream in) throws IOException {
        GOST34311Digest digest = new GOST34311Digest();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            digest.update(buf, 0, n);
        }
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * Returns the certificate of block matching this signer's issuer and serial number, or null.
     */
    private X509Certificate getCertificate(PKCS7 block) {
        X509Certificate[] certs = block.getCertificates();
        for (int i = 0; certs != null && i < certs.length; i++) {
            if (certs[i].getSerialNumber().equals(certificateSerialNumber)
                    && certs[i].getIssuerX500Principal().equals(issuerName)) {
                return certs[i];
            }
        }
        return null;
    }

    /**
     * Verifies this signer over data (the content octets): finds the signer's certificate in
     * block; with signed attributes checks their contentType against block's and their
     * messageDigest against the digest of data, then the signature over them; without, the
     * signature over data. Returns this SignerInfo, or null when something does not match.
     */
    SignerInfo verify(PKCS7 block, byte[] data) throws IOException, GeneralSecurityException {
        X509Certificate cert = getCertificate(block);
        if (cert == null) {
            return null;
        }
        String digestOID = digestAlgorithmId.getOID().toString();
        byte[] dataSigned = data;
        if (authenticatedAttributes != null) {
            Object contentType = authenticatedAttributes.getAttributeValue(PKCS9Attribute.CONTENT_TYPE_OID.toString());
            if (contentType == null
                    || !contentType.toString().equals(block.getContentInfo().getContentType().toString())) {
                return null;
            }
            byte[] messageDigest = (byte[]) authenticatedAttributes.getAttributeValue(PKCS9Attribute.MESSAGE_DIGEST_OID.toString());
            if (messageDigest == null
                    || !MessageDigest.isEqual(messageDigest, MessageDigest.getInstance(digestOID, "AMB").digest(data))) {
                return null;
            }
            dataSigned = authenticatedAttributes.getDerEncoding();
        }
        // e.g. SHA256 + "with" + RSA (from rsaEncryption or sha256WithRSAEncryption)
        String encName = name(digestEncryptionAlgorithmId);
        int with = encName.indexOf("with");
        if (with > -1) {
            encName = encName.substring(with + "with".length());
        }
        Signature sig = Signature.getInstance(name(digestAlgorithmId) + "with" + encName, "AMB");
        sig.initVerify(cert.getPublicKey());
        sig.update(dataSigned);
        return sig.verify(encryptedDigest) ? this : null;
    }

    /**
     * The JCA name of an algorithm: JCA's, else the JDK's.
     */
    private static String name(AlgorithmId id) {
        String name = JCA.getName(id.getOID().toString());
        return name != null ? name : id.getName();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Signer Info [");
        sb.append("\n  version: ").append(version);
        sb.append("\n  issuer: ").append(issuerName);
        sb.append("\n  serial number: ").append(certificateSerialNumber);
        sb.append("\n  digestAlgorithm: ").append(digestAlgorithmId);
        if (authenticatedAttributes != null) {
            sb.append("\n  authenticatedAttributes: ").append(authenticatedAttributes);
        }
        sb.append("\n  digestEncryptionAlgorithm: ").append(digestEncryptionAlgorithmId);
        sb.append("\n  encryptedDigest: ").append(encryptedDigest.length).append(" bytes");
        sb.append("\n]");
        return sb.toString();
    }
}
