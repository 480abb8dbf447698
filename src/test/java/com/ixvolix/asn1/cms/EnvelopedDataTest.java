package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEncryptedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JceInputDecryptorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.stubs.AmbProvider;

/** J33: EnvelopedData for key transport and key agreement recipients, EncryptedData. */
class EnvelopedDataTest {

    static final Provider BC = new BouncyCastleProvider();
    static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";
    static final byte[] TEXT = "J33 enveloped content".getBytes(StandardCharsets.UTF_8);
    static final SecretKey CEK = new SecretKeySpec(new byte[32], "AES");
    static KeyPair rsa1, rsa2, ec;
    static X509Certificate rsaCert1, rsaCert2, ecCert;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new AmbProvider());
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        rsa1 = g.generateKeyPair();
        rsa2 = g.generateKeyPair();
        rsaCert1 = cert(rsa1, "R1");
        rsaCert2 = cert(rsa2, "R2");
        ec = pair("EC", "secp256r1", null);
        ecCert = cert(ec, "E");
    }

    static KeyPair pair(String alg, String curve, Provider p) throws Exception {
        KeyPairGenerator g = p == null ? KeyPairGenerator.getInstance(alg) : KeyPairGenerator.getInstance(alg, p);
        g.initialize(new ECGenParameterSpec(curve));
        return g.generateKeyPair();
    }

    /** A certificate for the key pair issued by R1 (rsa1), as the JDK's X.509 parser gives it. */
    static X509Certificate cert(KeyPair kp, String cn) throws Exception {
        byte[] der = new JcaX509v3CertificateBuilder(new X500Name("CN=R1,O=Test,C=UA"), BigInteger.valueOf(cn.hashCode()),
                new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + cn + ",O=Test,C=UA"),
                kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC)
                .build((kp == rsa1 ? kp : rsa1).getPrivate())).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    static byte[] open(byte[] der, X509Certificate cert, PrivateKey key) throws Exception {
        EnvelopedData ed = new EnvelopedData(der);
        ed.init(cert, key);
        return ed.getData();
    }

    static CMSEnvelopedData bc(byte[] der) throws Exception {
        return new CMSEnvelopedData(new ContentInfo(CMSObjectIdentifiers.envelopedData, ASN1Primitive.fromByteArray(der)));
    }

    @Test
    void rsaTwoRecipientsOpenedByEachAndByBouncyCastle() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(rsaCert1);
        // the second recipient info is taken over from its encoding
        EnvelopedData other = new EnvelopedData(CEK, AES256_CBC, null);
        other.addRecipient(rsaCert2);
        ed.addRecipient(new RecipientInfo(other.getRecipientInfo(rsaCert2).getEncoded()));
        ed.setVersion(0);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertArrayEquals(TEXT, open(der, rsaCert1, rsa1.getPrivate()));
        assertArrayEquals(TEXT, open(der, rsaCert2, rsa2.getPrivate()));
        CMSEnvelopedData bc = bc(der);
        assertEquals(0, org.bouncycastle.asn1.cms.EnvelopedData.getInstance(bc.toASN1Structure().getContent())
                .getVersion().intValueExact());
        assertArrayEquals(TEXT, bc.getRecipientInfos().get(new JceKeyTransRecipientId(rsaCert2))
                .getContent(new JceKeyTransEnvelopedRecipient(rsa2.getPrivate()).setProvider(BC)));
    }

    @Test
    void bouncyCastleRsaAndEcdhOpenedByLibrary() throws Exception {
        KeyPair sender = pair("EC", "secp256r1", null);
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(rsaCert1).setProvider(BC));
        gen.addRecipientInfoGenerator(new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
                sender.getPrivate(), sender.getPublic(), CMSAlgorithm.AES128_WRAP).addRecipient(ecCert).setProvider(BC));
        byte[] der = gen.generate(new CMSProcessableByteArray(TEXT),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build())
                .toASN1Structure().getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);

        assertArrayEquals(TEXT, open(der, rsaCert1, rsa1.getPrivate()));
        assertArrayEquals(TEXT, open(der, ecCert, ec.getPrivate()));
    }

    @Test
    void libraryEcdhOpenedByBouncyCastle() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(ecCert);
        ed.setOriginatorInfo(new OriginatorInfo());
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertNotNull(new EnvelopedData(der).getOriginatorInfo());
        CMSEnvelopedData bc = bc(der);
        assertNotNull(bc.getOriginatorInfo());
        assertArrayEquals(TEXT, bc.getRecipientInfos().get(new JceKeyAgreeRecipientId(ecCert))
                .getContent(new JceKeyAgreeEnvelopedRecipient(ec.getPrivate()).setProvider(BC)));
        assertArrayEquals(TEXT, open(der, ecCert, ec.getPrivate()));
    }

    @Test
    void dstu4145KeyAgreementAndAWrongKeyRefused() throws Exception {
        KeyPair kp = pair("DSTU4145", "1.2.804.2.1.1.1.1.3.1.1.2.3", BC);
        X509Certificate cert = cert(kp, "D");
        ParametersWithSBox params = (ParametersWithSBox) ((DSTU4145PublicKey) cert.getPublicKey()).getParameterSpec();
        BigInteger d = ((ECPrivateKey) kp.getPrivate()).getS();
        // GOST 28147-89 CFB content, DSTU GOST 28147 key wrap
        EnvelopedData ed = new EnvelopedData(new SecretKeySpec(new byte[32], "GOST28147"), "1.2.804.2.1.1.1.1.1.1.3", null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        assertArrayEquals(TEXT, open(der, cert, new DSTU4145PrivateKey(d, params)));
        assertThrows(GeneralSecurityException.class, () -> open(der, cert, new DSTU4145PrivateKey(d.add(BigInteger.ONE), params)));
    }

    @Test
    void dhKeyAgreementForADsaCertificate() throws Exception {
        KeyPair kp = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        X509Certificate cert = cert(kp, "DSA");
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(cert);
        ed.setData(new ByteArrayInputStream(TEXT));

        assertArrayEquals(TEXT, open(ed.getEncoded(), cert, kp.getPrivate()));
    }

    @Test
    void detachedContent() throws Exception {
        EnvelopedData ed = new EnvelopedData(CEK, AES256_CBC, null);
        ed.addRecipient(rsaCert1);
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        ed.encryptData(new ByteArrayInputStream(TEXT), enc);

        EnvelopedData back = new EnvelopedData(ed.getEncoded());
        assertTrue(back.isDetached());
        back.init(rsaCert1, rsa1.getPrivate());
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        back.decryptData(new ByteArrayInputStream(enc.toByteArray()), dec);
        assertArrayEquals(TEXT, dec.toByteArray());
    }

    @Test
    void encryptedDataRoundTripAndReadByBouncyCastle() throws Exception {
        EncryptedData ed = new EncryptedData(AES256_CBC, CEK, null);
        ed.setData(new ByteArrayInputStream(TEXT));
        byte[] der = ed.getEncoded();

        EncryptedData back = new EncryptedData(der);
        back.init(CEK);
        assertArrayEquals(TEXT, back.getData());
        assertArrayEquals(TEXT, new CMSEncryptedData(new ContentInfo(CMSObjectIdentifiers.encryptedData,
                ASN1Primitive.fromByteArray(der))).getContent(new JceInputDecryptorProviderBuilder().setProvider(BC)
                .build(CEK.getEncoded())));
    }
}
