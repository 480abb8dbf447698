package com.ixvolix.security.crypto.pki;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;

class PKIToolsTest {

    /** J16: algorithm identifiers rebuilt from an RSA private key info and an EC public key info. */
    @Test
    void algorithmIdentifiers() throws Exception {
        PKITools tools = new PKITools();
        AlgorithmIdentifier rsa = tools.getAlgorithmIdentifier(new PrivateKeyInfo(TestCerts.RSA.getPrivate()));
        assertEquals("1.2.840.113549.1.1.1", rsa.getAlgorithmOID().toString());
        assertNull(rsa.getParameters());

        SubjectPublicKeyInfo ec = new SubjectPublicKeyInfo(TestCerts.EC.getPublic());
        AlgorithmIdentifier id = tools.getAlgorithmIdentifier(ec);
        assertEquals(ec.getAlgorithmIdentifier(), id);
        assertArrayEquals(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(TestCerts.EC.getPublic().getEncoded())
                .getAlgorithm().getEncoded(), id.getEncoded());
    }
}
