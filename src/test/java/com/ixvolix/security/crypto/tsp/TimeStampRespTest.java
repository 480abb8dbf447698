/*
 * Exercises time-stamp responses against one TsaStub shared by the whole class, started in setUp
 * and stopped in tearDown. The stub accepts policies 1.2.3.4.1 and 1.2.3.4.2 and signs with the
 * RSA key under tsaCert. The tests read a granted token and check it against the right
 * certificate, the wrong one, and after a byte change. They also read rejections, including ones
 * Bouncy Castle builds without statusString. The last test builds a token, a SignerInfo and a
 * response on the TSA side, which Bouncy Castle must validate.
 */
package com.ixvolix.security.crypto.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.security.crypto.pkcs.pkcs7.SignerInfo;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.stubs.AmbProvider;
import com.ixvolix.stubs.TsaStub;

import sun.security.x509.AlgorithmId;

/** Requests sent to the TSA stand-in, responses parsed, tokens verified and built. */
class TimeStampRespTest {

    static X509Certificate tsaCert;
    static TsaStub tsa;
    static byte[] hash;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new AmbProvider());
        tsaCert = TestCerts.certificate("CN=TSA", TestCerts.RSA.getPublic(), TestCerts.CA, TestCerts.RSA.getPrivate(),
                new Extension(Extension.extendedKeyUsage, true, TestCerts.encoded(new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))));
        tsa = new TsaStub(tsaCert, TestCerts.RSA.getPrivate(), "1.2.3.4.1", "1.2.3.4.2");
        tsa.start();
        // SHA-256 of the bytes of the word text; the same 32 bytes go into each request below.
        hash = MessageDigest.getInstance("SHA-256").digest("text".getBytes());
    }

    @AfterAll
    static void tearDown() {
        tsa.stop();
    }

    @Test
    void grantedTokenFromTheStandInIsParsedAndVerified() throws Exception {
        TimeStampReq req = new TimeStampReq("SHA-256", hash, "1.2.3.4.2", BigInteger.valueOf(77), true);
        // 1.2.3.4.2 is the second policy the stub was given, and the granted token must carry it
        // back.
        byte[] der = req.sendRequest(tsa.getUrl(), "user", "pass");
        TimeStampResp resp = new TimeStampResp(der);
        assertEquals(TimeStampResp.GRANTED, resp.getStatusCode());
        assertEquals("The timestamp request was granted.", resp.getStatusCodeAsText());
        TSTInfo info = resp.getToken().getTSTInfo();
        assertEquals("1.2.3.4.2", info.getTSAPolicyId().toString());
        assertEquals("2.16.840.1.101.3.4.2.1", info.getHashAlgorithm());
        assertArrayEquals(hash, info.getHashedMessage());
        assertEquals(BigInteger.valueOf(77), info.getNonce());
        assertNotNull(resp.getToken().verify());
        assertNotNull(resp.getToken().verify(tsaCert));
        // a certificate whose hash is not the ESSCertID's, and a signature changed in its last byte
        assertThrows(IOException.class, () -> resp.getToken().verify(TestCerts.CA));
        // resp was parsed before this change, so only the new TimeStampResp sees the altered byte.
        der[der.length - 1] ^= 1;
        TimeStampToken bad = new TimeStampResp(der).getToken();
        assertNull(bad.verify(tsaCert));
        assertNull(bad.verify());
    }

    @Test
    void rejectionsAreParsed() throws Exception {
        TimeStampReq req = new TimeStampReq("SHA-256", hash, "1.2.3.9", null, false);
        TimeStampResp resp = new TimeStampResp(req.sendRequest(tsa.getUrl(), null, null));
        assertEquals(TimeStampResp.REJECTION, resp.getStatusCode());
        assertEquals(TimeStampResp.UNACCEPTED_POLICY, resp.getFailureCode());
        assertEquals("Rejection -  the requested TSA policy is not supported by the TSA.", resp.getFailureCodeAsText());
        assertEquals(1, resp.getStatusMessages().length);
        // statusString is optional (RFC 3161)
        resp = new TimeStampResp(new org.bouncycastle.asn1.tsp.TimeStampResp(
                new PKIStatusInfo(PKIStatus.rejection, null, new PKIFailureInfo(PKIFailureInfo.badAlg)), null).getEncoded());
        assertEquals(TimeStampResp.BAD_ALG, resp.getFailureCode());
        // also when the failInfo has no bit set (the second parser)
        resp = new TimeStampResp(new org.bouncycastle.asn1.tsp.TimeStampResp(
                new PKIStatusInfo(PKIStatus.rejection, null, new PKIFailureInfo(0)), null).getEncoded());
        // With no failure bit set, the status is still read as REJECTION.
        assertEquals(TimeStampResp.REJECTION, resp.getStatusCode());
    }

    @Test
    void tsaSideBuildsTokensAndResponses() throws Exception {
        TimeStampReq req = new TimeStampReq("SHA-256", hash, null, BigInteger.ONE, true);
        TSTInfo tstInfo = new TSTInfo();
        // The TSTInfo is filled from the parsed request, which is what lets Bouncy Castle's
        // validate against the same request pass further down.
        tstInfo.setTimeStampReq(new TimeStampReq(req.getEncoded()));
        tstInfo.setPolicy("1.2.3.4.1");
        tstInfo.setSerialNumber(BigInteger.TEN);
        tstInfo.setGenTime(new Date());
        // One second and 500 milliseconds, with no microseconds; Bouncy Castle reads the 500 back.
        tstInfo.setAccuracy(BigInteger.ONE, BigInteger.valueOf(500), null);
        byte[] content = tstInfo.getEncoded();
        // DER: ordering DEFAULT FALSE is left out
        assertArrayEquals(org.bouncycastle.asn1.tsp.TSTInfo.getInstance(content).getEncoded("DER"), content);
        // The signed attributes carry the content type, the SHA-256 digest of the encoded TSTInfo,
        // and a SigningCertificateV2 for tsaCert that ties the signature to that certificate.
        PKCS9Attributes attrs = new PKCS9Attributes(new PKCS9Attribute[] {
            new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.4")),
            new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, new ASN1OctetString(MessageDigest.getInstance("SHA-256").digest(content))),
            new PKCS9Attribute(PKCS9Attribute.SIGNING_CERTIFICATEV2_OID, new SigningCertificateV2(tsaCert)) });
        Signature sig = Signature.getInstance("SHA256withRSA", "AMB");
        sig.initSign(TestCerts.RSA.getPrivate());
        // The signature covers the DER of the attribute set, not the TSTInfo itself; the TSTInfo
        // is bound in through the message digest attribute.
        sig.update(attrs.getDerEncoding());
        // The signer is named by the certificate's issuer and serial number, with the JDK's
        // internal AlgorithmId for SHA-256 and RSA.
        SignerInfo signer = new SignerInfo(tsaCert.getIssuerX500Principal(), tsaCert.getSerialNumber(),
                AlgorithmId.get("SHA-256"), attrs, AlgorithmId.get("RSA"), sig.sign());
        TimeStampToken built = new TimeStampToken(tstInfo, new X509Certificate[] {tsaCert}, signer);
        // getEncoded must match a DER re-encoding, so the token's own output is already DER.
        assertArrayEquals(built.getEncoded(), ASN1Tools.derEncode(built));
        TimeStampResp resp = new TimeStampResp(built);
        resp.setStatusCode(TimeStampResp.GRANTED);
        byte[] der = resp.getEncoded();

        TimeStampResponse bc = new TimeStampResponse(der);
        // validate checks the response against the original request, including its imprint and
        // nonce, and the next line checks the token's signature against tsaCert.
        bc.validate(new TimeStampRequest(req.getEncoded()));
        bc.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
        assertEquals(500, bc.getTimeStampToken().getTimeStampInfo().getGenTimeAccuracy().getMillis());
        TimeStampToken token = new TimeStampResp(der).getToken();
        assertNotNull(token.verify(tsaCert));
        assertEquals(BigInteger.TEN, token.getTSTInfo().getSerialNumber());

        // A rejection response carries a status and a failure code but no token, and Bouncy Castle
        // must map BAD_DATA_FORMAT to its badDataFormat bit.
        TimeStampResp rejection = new TimeStampResp();
        rejection.setStatusCode(TimeStampResp.REJECTION);
        rejection.setFailureCode(TimeStampResp.BAD_DATA_FORMAT);
        bc = new TimeStampResponse(rejection.getEncoded());
        assertEquals(PKIStatus.REJECTION, bc.getStatus());
        assertEquals(PKIFailureInfo.badDataFormat, bc.getFailInfo().intValue());
        assertEquals(TimeStampResp.BAD_DATA_FORMAT, new TimeStampResp(rejection.getEncoded()).getFailureCode());
    }
}
