/*
 * Builds unsigned OCSP requests for certificates issued by TestCerts.CA and signs them with RSA,
 * DSA, ECDSA and DSTU 4145 private keys. Each signature is checked after the DER is parsed back.
 * The request helper is shared with OCSPResponseTest. The last test posts a request to
 * OcspResponderStub with a user name and password through both sendRequest forms. AmbProvider must
 * be registered first, which the @BeforeAll method does.
 */
package com.ixvolix.security.crypto.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.Proxy;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECPoint;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.stubs.AmbProvider;
import com.ixvolix.stubs.OcspResponderStub;

/** Request build/sign/encode/parse/verify, and sending it to the responder stand-in. */
class OCSPRequestTest {

    static final X509Certificate USER1 = CertIDTest.USER;
    static final X509Certificate USER2 = CertIDTest.OTHER;
    static final PublicKey PUB = TestCerts.RSA.getPublic();

    @BeforeAll
    static void amb() {
        Security.addProvider(new AmbProvider());
    }

    /** An unsigned request for the given certificates of TestCerts.CA. */
    static OCSPRequest request(X509Certificate... certs) throws Exception {
        // Each certificate becomes one Request whose CertID names TestCerts.CA as issuer, and the
        // order of certs is the order of the request list; the index 1 lookup in
        // signEncodeParseVerify relies on that.
        TBSRequest tbs = new TBSRequest();
        for (X509Certificate c : certs) {
            tbs.addRequest(new Request(new CertID(c, TestCerts.CA)));
        }
        return new OCSPRequest(tbs);
    }

    @Test
    void signEncodeParseVerify() throws Exception {
        OCSPRequest req = request(USER1, USER2);
        req.sign(TestCerts.RSA.getPrivate());
        // The certificate is added after signing; the parse below shows it is carried with the
        // request without disturbing the signature.
        req.addCertificate(TestCerts.CA);
        OCSPRequest parsed = new OCSPRequest(req.getEncoded());
        assertTrue(parsed.isOptionalSignature());
        assertTrue(parsed.verifySignature(PUB));
        assertEquals(TestCerts.CA, parsed.getCertificates().get(0));
        assertTrue(((Request) parsed.getTBSRequest().getRequestList().get(1)).getCertID().compareTo(USER2, TestCerts.CA));

        req = request(USER1, USER2);
        req.sign(TestCerts.RSA.getPrivate(), new AlgorithmIdentifier("1.2.840.113549.1.1.11"));
        byte[] der = req.getEncoded();
        assertTrue(new OCSPRequest(der).verifySignature(PUB));
        // the last byte of the TBSRequest: the second serial number
        der[(der[1] < 0 ? 2 + (der[1] & 0x7f) : 2) + req.getTBSRequestBytes().length - 1] ^= 1;
        // Flipping the low bit changes the signed content, so the same public key must now fail.
        assertFalse(new OCSPRequest(der).verifySignature(PUB));
        // a certificate added after an encoding is in the next one
        req.addCertificate(TestCerts.CA);
        assertEquals(TestCerts.CA, new OCSPRequest(req.getEncoded()).getCertificates().get(0));
    }

    /** sign(PrivateKey) with DSA, ECDSA and DSTU 4145 keys of the library's key classes. */
    @Test
    void signWithDsaEcdsaDstuKeys() throws Exception {
        KeyPair dsa = TestCerts.keyPair("DSA", 2048);
        ParametersWithSBox dstu = new ParametersWithSBox("1.2.804.2.1.1.1.1.3.1.1.2.1",
                GOST28147Cipher.getSBox("SBOX-1"), false);
        BigInteger d = new BigInteger("1234567890abcdef1234567890abcdef", 16);
        DSTU4145PrivateKey dstuKey = new DSTU4145PrivateKey(d, dstu);
        // The DSTU 4145 public point is computed as the negation of d times the base point of the
        // key's curve, converted to a JCA ECPoint.
        ECPoint q = EC5Util.convertPoint(EC5Util.convertSpec(dstuKey.getParams()).getG().multiply(d).negate());
        // The DSA and ECDSA keys are re-created from their PKCS#8 encodings through the library's
        // own key classes; keys[i] pairs with pubs[i] by index.
        PrivateKey[] keys = {new DSAPrivateKey(dsa.getPrivate().getEncoded()),
            new ECPrivateKey(TestCerts.EC.getPrivate().getEncoded()), dstuKey};
        PublicKey[] pubs = {dsa.getPublic(), TestCerts.EC.getPublic(), new DSTU4145PublicKey(q, dstu)};
        for (int i = 0; i < keys.length; i++) {
            OCSPRequest req = request(USER1);
            req.sign(keys[i]);
            assertTrue(new OCSPRequest(req.getEncoded()).verifySignature(pubs[i]));
            BasicOCSPResponse basic = new BasicOCSPResponse();
            basic.setTbsResponseData(new ResponseData(new ResponderID(new Name("CN=OCSP")), new Date()));
            // The same key also signs a BasicOCSPResponse, so both signing paths are checked for
            // each key type.
            basic.sign(keys[i]);
            assertTrue(new BasicOCSPResponse(basic.getEncoded()).verifySignature(pubs[i]));
        }
        // a DSTU 4145 key named for the big-endian (STD) signature signs with the STD OID
        PrivateKey std = new DSTU4145PrivateKey(d, dstu) {
            // Only the algorithm name differs from dstuKey, while d and the parameters are the
            // same, so the assertions show that the signature OID is chosen from getAlgorithm().
            public String getAlgorithm() {
                return "DSTU4145PBSTD";
            }
        };
        OCSPRequest req = request(USER1);
        req.sign(std);
        assertEquals("1.2.804.2.1.1.1.1.3.1.1.1.1", new OCSPRequest(req.getEncoded()).getSigAlgID().getAlgorithmOID().toString());
        BasicOCSPResponse basic = new BasicOCSPResponse();
        basic.setTbsResponseData(new ResponseData(new ResponderID(new Name("CN=OCSP")), new Date()));
        basic.sign(std);
        assertEquals("1.2.804.2.1.1.1.1.3.1.1.1.1", new BasicOCSPResponse(basic.getEncoded()).getSignatureAlgorithm().getAlgorithmOID().toString());
    }

    @Test
    void sendToResponder() throws Exception {
        X509Certificate responder = OCSPResponseTest.RESPONDER;
        OcspResponderStub stub = new OcspResponderStub(responder, TestCerts.EC.getPrivate(), new HashMap<>(),
                "user", "pass");
        stub.start();
        try {
            OCSPRequest req = request(USER1);
            // The instance method and the static form, which takes ready DER and an explicit
            // Proxy.NO_PROXY, are both checked against the same stub and credentials.
            byte[][] answers = {req.sendRequest(stub.getUrl(), "user", "pass"),
                OCSPRequest.sendRequest(req.getEncoded(), stub.getUrl(), "user", "pass", Proxy.NO_PROXY)};
            for (byte[] answer : answers) {
                assertEquals(OCSPResponseStatus.SUCCESSFUL, new OCSPResponse(answer).getResponseStatus().getStatus());
            }
        } finally {
            // Stopping in finally releases the stub even when an assertion fails.
            stub.stop();
        }
    }
}
