package com.ixvolix;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test keys and certificates made with Bouncy Castle: an RSA and an EC key pair, a self-signed RSA
 * CA, and certificates it issues with the extensions a test chooses.
 */
public final class TestCerts {

    private static long serial = 1;

    public static final KeyPair RSA = keyPair("RSA", 2048);
    public static final KeyPair EC = keyPair("EC", 256);
    /** Self-signed CA "CN=Test CA, O=Ixvolix, C=UA" on the RSA key, with basicConstraints CA. */
    public static final X509Certificate CA = certificate("CN=Test CA, O=Ixvolix, C=UA", RSA.getPublic(), null,
            RSA.getPrivate(), new Extension(Extension.basicConstraints, true, encoded(new BasicConstraints(true))),
            new Extension(Extension.keyUsage, true, encoded(new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))));

    private TestCerts() {
    }

    public static KeyPair keyPair(String algorithm, int size) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
            g.initialize(size);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key pair made by Bouncy Castle on the given parameters (DSTU 4145 and GOST curves and sets). */
    public static KeyPair keyPair(String algorithm, AlgorithmParameterSpec spec) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm, new BouncyCastleProvider());
            g.initialize(spec);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Issues a certificate for subject and key, signed by issuerKey (SHA256withRSA or
     * SHA256withECDSA), valid for a day, with the given extensions plus the subject key
     * identifier and, unless self-signed (issuer null), the authority key identifier of issuer.
     */
    public static synchronized X509Certificate certificate(String subject, PublicKey key, X509Certificate issuer,
            PrivateKey issuerKey, Extension... extensions) {
        try {
            JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
                    issuer == null ? new X500Name(subject) : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
                    BigInteger.valueOf(serial++), new Date(now - 60000), new Date(now + 86400000L), new X500Name(subject), key);
            b.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
            if (issuer != null)
                b.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
            for (Extension e : extensions)
                b.addExtension(e);
            String alg = issuerKey.getAlgorithm().startsWith("EC") ? "SHA256withECDSA" : "SHA256withRSA";
            return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(alg).build(issuerKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the DER encoding of a Bouncy Castle ASN.1 object, for extension values.
     */
    public static byte[] encoded(org.bouncycastle.asn1.ASN1Encodable value) {
        try {
            return value.toASN1Primitive().getEncoded("DER");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
