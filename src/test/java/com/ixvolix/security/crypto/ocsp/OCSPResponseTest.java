/*
 * Checks OCSP responses from both ends. One test reads answers that OcspResponderStub signs from a
 * serial-number status table. The other builds and signs a BasicOCSPResponse itself and has Bouncy
 * Castle read it. Both share USERS and assertStatuses, which expects a good, a revoked and an
 * unknown status in the order of USERS. The requests come from OCSPRequestTest.request, so their
 * CertIDs always name TestCerts.CA as issuer.
 */
package com.ixvolix.security.crypto.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Proxy;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.stubs.AmbProvider;
import com.ixvolix.stubs.OcspResponderStub;

/** Responses from the responder stand-in read, and one built on the responder side. */
class OCSPResponseTest {

    /** The responder: the EC key, certified by the CA for OCSP signing. */
    static final X509Certificate RESPONDER = TestCerts.certificate("CN=OCSP", TestCerts.EC.getPublic(), TestCerts.CA,
            TestCerts.RSA.getPrivate(), new Extension(Extension.extendedKeyUsage, false,
                    TestCerts.encoded(new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning))));
    /**
     * In readResponderAnswers the table holds no entry for the third serial number, and
     * assertStatuses expects that entry to be unknown.
     */
    static final X509Certificate[] USERS = {CertIDTest.USER, CertIDTest.OTHER, TestCerts.CA};
    static final Date REVOKED = new Date(1700000000000L);

    @BeforeAll
    static void amb() {
        Security.addProvider(new AmbProvider());
    }

    /** Checks the statuses of USERS: good, revoked at REVOKED (with reason), unknown. */
    static void assertStatuses(BasicOCSPResponse basic, int reason) throws Exception {
        // Responses are matched by index, so they must come back in the order of the request list;
        // reason is -1 where the revocation carries no reason.
        List responses = basic.getTbsResponseData().getResponses();
        for (int i = 0; i < USERS.length; i++) {
            assertTrue(((SingleResponse) responses.get(i)).getCertID().compareTo(USERS[i], TestCerts.CA));
        }
        assertTrue(((SingleResponse) responses.get(0)).getCertStatus().isGood());
        RevokedInfo revoked = ((SingleResponse) responses.get(1)).getCertStatus().getRevokedInfo();
        assertEquals(REVOKED, revoked.getRevocationTime());
        assertEquals(reason, revoked.getRevocationReason());
        assertTrue(((SingleResponse) responses.get(2)).getCertStatus().isUnknown());
        assertTrue(((SingleResponse) responses.get(2)).getThisUpdate() != null);
    }

    @Test
    void readResponderAnswers() throws Exception {
        // Only the first two serial numbers go into the table; the CA's serial is left out.
        Map<BigInteger, CertificateStatus> table = new HashMap<>();
        table.put(USERS[0].getSerialNumber(), CertificateStatus.GOOD);
        table.put(USERS[1].getSerialNumber(), new RevokedStatus(REVOKED, CRLReason.keyCompromise));
        OcspResponderStub stub = new OcspResponderStub(RESPONDER, TestCerts.EC.getPrivate(), table);
        stub.start();
        try {
            byte[] der = OCSPRequestTest.request(USERS).getEncoded();
            // Null user name and password, since this stub is started without credentials.
            OCSPResponse resp = new OCSPResponse(OCSPRequest.sendRequest(der, stub.getUrl(), null, null, Proxy.NO_PROXY));
            assertEquals(OCSPResponseStatus.SUCCESSFUL, resp.getResponseStatus().getStatus());
            assertEquals("1.3.6.1.5.5.7.48.1.1", resp.getResponseType().toString());
            BasicOCSPResponse basic = resp.getBasicOCSPResponse();
            // The signature is checked both with the no-argument verifySignature and with the
            // responder's public key.
            assertTrue(basic.verifySignature());
            assertTrue(basic.verifySignature(RESPONDER.getPublicKey()));
            assertStatuses(basic, CRLReason.keyCompromise);

            // Changing the stub's status makes the same request come back as TRY_LATER.
            stub.setResponseStatus(OCSPResponseStatus.TRY_LATER);
            resp = new OCSPResponse(OCSPRequest.sendRequest(der, stub.getUrl(), null, null, Proxy.NO_PROXY));
            assertEquals(OCSPResponseStatus.TRY_LATER, resp.getResponseStatus().getStatus());
        } finally {
            stub.stop();
        }
    }

    @Test
    void buildOnResponderSide() throws Exception {
        OCSPRequest req = new OCSPRequest(OCSPRequestTest.request(USERS).getEncoded());
        // Integer division drops the milliseconds, so 1700000000123, for example, becomes
        // 1700000000000.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        ResponseData data = new ResponseData(new ResponderID(new Name(RESPONDER.getSubjectX500Principal().getName())), now);
        for (int i = 0; i < USERS.length; i++) {
            CertStatus status = new CertStatus();
            if (i == 0) {
                status.setGood();
            } else if (i == 1) {
                // Only a revocation time is given, so the parsed reason is the -1 passed to
                // assertStatuses.
                status.setRevokedInfo(new RevokedInfo(REVOKED));
            } else {
                status.setUnknown();
            }
            data.addResponse(new SingleResponse(((Request) req.getTBSRequest().getRequestList().get(i)).getCertID(),
                    status, now));
        }
        BasicOCSPResponse basic = new BasicOCSPResponse();
        basic.setTbsResponseData(data);
        basic.sign(TestCerts.EC.getPrivate(), new AlgorithmIdentifier("1.2.840.10045.4.3.2"));
        // The certificate is added after sign, and the no-argument verifySignature still succeeds
        // once the response is parsed.
        basic.addCertificate(RESPONDER);
        byte[] der = new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL), new ResponseBytes(basic))
                .getEncoded();

        BasicOCSPResp bc = (BasicOCSPResp) new OCSPResp(der).getResponseObject();
        assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(RESPONDER)));
        assertTrue(bc.getResponses()[2].getCertStatus() instanceof UnknownStatus);
        BasicOCSPResponse parsed = new OCSPResponse(der).getBasicOCSPResponse();
        assertTrue(parsed.verifySignature());
        assertStatuses(parsed, -1);

        // This response is built from a status alone, with no ResponseBytes, and Bouncy Castle
        // still reads its status.
        der = new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.TRY_LATER)).getEncoded();
        assertEquals(OCSPResponseStatus.TRY_LATER, new OCSPResp(der).getStatus());
    }
}
