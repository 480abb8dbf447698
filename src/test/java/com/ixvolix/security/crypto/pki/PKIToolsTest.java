/*
 * Checks that PKITools.getAlgorithmIdentifier rebuilds, from a PrivateKeyInfo or
 * SubjectPublicKeyInfo, the same AlgorithmIdentifier the key info already holds. RSA and EC keys
 * are compared with known values and with Bouncy Castle's encoding. DSTU 4145, EC GOST R
 * 34.10-2001 and GOST R 34.10-94 keys go through the library's key classes and the same helper,
 * which compares the DER byte for byte.
 */
package com.ixvolix.security.crypto.pki;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.spec.GOST3410ParameterSpec;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.stubs.AmbProvider;

class PKIToolsTest {

    /** Algorithm identifiers rebuilt from an RSA private key info and an EC public key info. */
    @Test
    void algorithmIdentifiers() throws Exception {
        PKITools tools = new PKITools();
        AlgorithmIdentifier rsa = tools.getAlgorithmIdentifier(new PrivateKeyInfo(TestCerts.RSA.getPrivate()));
        assertEquals("1.2.840.113549.1.1.1", rsa.getAlgorithmOID().toString());
        assertNull(rsa.getParameters());

        SubjectPublicKeyInfo ec = new SubjectPublicKeyInfo(TestCerts.EC.getPublic());
        AlgorithmIdentifier id = tools.getAlgorithmIdentifier(ec);
        // The rebuilt EC identifier must equal the one in the key info and also encode exactly as
        // Bouncy Castle's algorithm field for the same public key, parameters included.
        assertEquals(ec.getAlgorithmIdentifier(), id);
        assertArrayEquals(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(TestCerts.EC.getPublic().getEncoded())
                .getAlgorithm().getEncoded(), id.getEncoded());
    }

    /** DSTU 4145, GOST R 34.10-2001 and 34.10-94 key infos, through the AMB AlgorithmParameters. */
    @Test
    void dstuAndGostKeyParametersKept() throws Exception {
        // The AMB KeyFactory used below needs AmbProvider installed; addProvider leaves things
        // unchanged if it already is.
        Security.addProvider(new AmbProvider());
        KeyPair d = TestCerts.keyPair("DSTU4145", new ECGenParameterSpec("1.2.804.2.1.1.1.1.3.1.1.2.3"));
        // Re-reading the public key through the AMB KeyFactory yields a DSTU4145PublicKey, and the
        // private key then reuses its ParametersWithSBox, so both key infos are built from the
        // same parameter object.
        DSTU4145PublicKey dp = (DSTU4145PublicKey) KeyFactory.getInstance("DSTU4145", "AMB")
                .generatePublic(new X509EncodedKeySpec(d.getPublic().getEncoded()));
        same(new DSTU4145PrivateKey(((ECPrivateKey) d.getPrivate()).getS(), (ParametersWithSBox) dp.getParameterSpec()), dp);
        KeyPair e = TestCerts.keyPair("ECGOST3410", new ECGenParameterSpec("GostR3410-2001-CryptoPro-A"));
        same(new ECGostR3410PrivateKey(e.getPrivate().getEncoded()), KeyFactory.getInstance("ECGOST3410", "AMB")
                .generatePublic(new X509EncodedKeySpec(e.getPublic().getEncoded())));
        KeyPair g = TestCerts.keyPair("GOST3410", new GOST3410ParameterSpec("1.2.643.2.2.32.2"));
        // The GOST R 34.10-94 keys are rebuilt directly from their PKCS#8 and X.509 encodings.
        same(new GOST34310PrivateKey(g.getPrivate().getEncoded()), new GOST34310PublicKey(g.getPublic().getEncoded()));
    }

    static void same(PrivateKey k, PublicKey p) throws Exception {
        // For each key info, the identifier rebuilt by a new PKITools must encode exactly as the
        // one the info was built with.
        PrivateKeyInfo pki = new PrivateKeyInfo(k);
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(p);
        assertArrayEquals(pki.getAlgorithmIdentifier().getEncoded(), new PKITools().getAlgorithmIdentifier(pki).getEncoded());
        assertArrayEquals(spki.getAlgorithmIdentifier().getEncoded(), new PKITools().getAlgorithmIdentifier(spki).getEncoded());
    }
}
