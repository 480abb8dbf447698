package com.ixvolix.security.crypto.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

/**
 * A PKCS #7 / CMS SignedData (RFC 5652) in its ContentInfo, on the JDK's DER classes:
 *
 * <pre>
 * ContentInfo ::= SEQUENCE { contentType id-signedData, content [0] EXPLICIT SignedData }
 *
 * SignedData ::= SEQUENCE {
 *   version          CMSVersion,
 *   digestAlgorithms SET OF DigestAlgorithmIdentifier,
 *   encapContentInfo EncapsulatedContentInfo,
 *   certificates     [0] IMPLICIT CertificateSet OPTIONAL,
 *   crls             [1] IMPLICIT RevocationInfoChoices OPTIONAL,
 *   signerInfos      SET OF SignerInfo }
 * </pre>
 *
 * Only X.509 certificates are read from the certificate set; CRLs are skipped.
 */
public class PKCS7 {

    /** id-signedData. */
    private static final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";
    /** id-data. */
    private static final String DATA_OID = "1.2.840.113549.1.7.1";

    private BigInteger version;
    private AlgorithmId[] digestAlgorithmIds;
    private ContentInfo contentInfo;
    private X509Certificate[] certificates;
    private SignerInfo[] signerInfos;

    /**
     * Parses a DER ContentInfo holding a SignedData.
     */
    public PKCS7(byte[] bytes) throws IOException, CertificateException {
        DerValue outer = new DerValue(bytes);
        if (outer.tag != DerValue.tag_Sequence) {
            throw new IOException("PKCS7: ContentInfo SEQUENCE expected");
        }
        ObjectIdentifier type = outer.data.getOID();
        if (!type.toString().equals(SIGNED_DATA_OID)) {
            throw new IOException("PKCS7: not a SignedData: " + type);
        }
        DerValue tagged = outer.data.getDerValue();
        if (!tagged.isContextSpecific((byte) 0) || !tagged.isConstructed()) {
            throw new IOException("PKCS7: [0] EXPLICIT content expected");
        }
        DerValue signedData = tagged.data.getDerValue();
        if (signedData.tag != DerValue.tag_Sequence) {
            throw new IOException("PKCS7: SignedData SEQUENCE expected");
        }
        DerInputStream in = signedData.data;
        version = in.getBigInteger();
        DerValue[] algs = in.getSet(1);
        digestAlgorithmIds = new AlgorithmId[algs.length];
        for (int i = 0; i < algs.length; i++) {
            digestAlgorithmIds[i] = AlgorithmId.parse(algs[i]);
        }
        contentInfo = new ContentInfo(in.getDerValue());
        if ((byte) in.peekByte() == (byte) 0xA0) {
            DerInputStream certs = in.getDerValue().data;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Vector v = new Vector();
            while (certs.available() > 0) {
                DerValue cert = certs.getDerValue();
                // other CertificateChoices ([0]..[3]) are skipped
                if (cert.tag == DerValue.tag_Sequence) {
                    v.add(cf.generateCertificate(new ByteArrayInputStream(cert.toByteArray())));
                }
            }
            certificates = (X509Certificate[]) v.toArray(new X509Certificate[v.size()]);
        }
        if ((byte) in.peekByte() == (byte) 0xA1) {
            in.getDerValue();
        }
        DerValue[] infos = in.getSet(1);
        signerInfos = new SignerInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            signerInfos[i] = new SignerInfo(infos[i]);
        }
    }

    /**
     * Builds a SignedData; its version is 1 for id-data content, else 3.
     *
     * @param digestAlgorithmIds the digest algorithms of the signers
     * @param contentInfo the encapsulated content
     * @param certificates the certificates to include, or null
     * @param signerInfos the signers
     */
    public PKCS7(AlgorithmId[] digestAlgorithmIds, ContentInfo contentInfo,
            X509Certificate[] certificates, SignerInfo[] signerInfos) {
        this.version = BigInteger.valueOf(contentInfo.getContentType().toString().equals(DATA_OID) ? 1 : 3);
        this.digestAlgorithmIds = digestAlgorithmIds;
        this.contentInfo = contentInfo;
        this.certificates = certificates;
        this.signerInfos = signerInfos;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    /**
     * Returns the certificates, or null when there are none.
     */
    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public SignerInfo[] getSignerInfos() {
        return signerInfos;
    }

    /**
     * Writes the DER ContentInfo holding this SignedData.
     */
    public void encodeSignedData(OutputStream out) throws IOException {
        DerOutputStream signedData = new DerOutputStream();
        signedData.putInteger(version);
        DerOutputStream algs = new DerOutputStream();
        for (int i = 0; i < digestAlgorithmIds.length; i++) {
            digestAlgorithmIds[i].encode(algs);
        }
        signedData.write(DerValue.tag_Set, algs);
        contentInfo.encode(signedData);
        if (certificates != null && certificates.length > 0) {
            DerOutputStream certs = new DerOutputStream();
            for (int i = 0; i < certificates.length; i++) {
                try {
                    certs.write(certificates[i].getEncoded());
                } catch (CertificateException e) {
                    throw new IOException("PKCS7: " + e.getMessage());
                }
            }
            signedData.write((byte) 0xA0, certs);
        }
        DerOutputStream infos = new DerOutputStream();
        for (int i = 0; i < signerInfos.length; i++) {
            signerInfos[i].encode(infos);
        }
        signedData.write(DerValue.tag_Set, infos);

        DerOutputStream seq = new DerOutputStream();
        seq.putOID(ObjectIdentifier.of(SIGNED_DATA_OID));
        DerOutputStream content = new DerOutputStream();
        content.write(DerValue.tag_Sequence, signedData);
        seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), content);
        DerOutputStream ci = new DerOutputStream();
        ci.write(DerValue.tag_Sequence, seq);
        out.write(ci.toByteArray());
    }

    /**
     * Verifies signer info over data, the content octets (see SignerInfo); returns info, or null
     * when the signature, the signed attributes or the certificate do not match.
     */
    public SignerInfo verify(SignerInfo info, byte[] data) throws IOException, GeneralSecurityException {
        return info.verify(this, data);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nPKCS7 SignedData [");
        sb.append("\n  version: ").append(version);
        for (int i = 0; i < digestAlgorithmIds.length; i++) {
            sb.append("\n  digestAlgorithm: ").append(digestAlgorithmIds[i]);
        }
        sb.append("\n  ").append(contentInfo);
        for (int i = 0; certificates != null && i < certificates.length; i++) {
            sb.append("\n  certificate: ").append(certificates[i].getSubjectX500Principal());
        }
        for (int i = 0; i < signerInfos.length; i++) {
            sb.append("\n  ").append(signerInfos[i]);
        }
        sb.append("\n]\n");
        return sb.toString();
    }
}
