/*
 * Starts TsaStub with a freshly issued TSA certificate and sends it a time-stamp request for the
 * SHA-256 hash of the joined command-line words. The fields of the returned token are printed only
 * after its signature, nonce and hash are checked. Any status other than GRANTED, or any mismatch,
 * ends main with an exception, and once started the stub is stopped whatever happens.
 */
package com.ixvolix.security.crypto.tsp;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;

import com.ixvolix.TestCerts;
import com.ixvolix.stubs.AmbProvider;
import com.ixvolix.stubs.TsaStub;

/**
 * The README example: time-stamps the text given on the command line at the TSA stand-in and
 * prints the verified TSTInfo. Run it with
 * {@code mvn -B -q test-compile exec:exec -Dtext="some text"}.
 */
public class TimeStampExample {

    public static void main(String[] args) throws Exception {
        // With no arguments the text is empty, and its hash is still requested.
        String text = String.join(" ", args);
        Security.addProvider(new AmbProvider());
        X509Certificate tsaCert = TestCerts.certificate("CN=Example TSA", TestCerts.RSA.getPublic(), TestCerts.CA,
                TestCerts.RSA.getPrivate(), new Extension(Extension.extendedKeyUsage, true,
                        TestCerts.encoded(new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))));
        TsaStub tsa = new TsaStub(tsaCert, TestCerts.RSA.getPrivate(), "1.2.3.4.1");
        tsa.start();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // 64 random bits give a non-negative nonce from 0 to 2^64 - 1; it is checked against
            // the token below, so a reply to another request is rejected.
            BigInteger nonce = new BigInteger(64, new SecureRandom());
            // No policy is named, and the last argument asks for the TSA certificate in the token.
            TimeStampReq req = new TimeStampReq("SHA-256", hash, null, nonce, true);
            TimeStampResp resp = new TimeStampResp(req.sendRequest(tsa.getUrl(), null, null));
            if (resp.getStatusCode() != TimeStampResp.GRANTED) {
                throw new IOException(resp.getStatusCodeAsText() + " " + resp.getFailureCodeAsText());
            }
            TimeStampToken token = resp.getToken();
            TSTInfo info = token.getTSTInfo();
            // verify returns null when the signature does not check out; the nonce and the message
            // imprint must also equal what was sent.
            if (token.verify(tsaCert) == null || !nonce.equals(info.getNonce())
                    || !Arrays.equals(hash, info.getHashedMessage())) {
                throw new SignatureException("The time-stamp token does not match the request");
            }
            System.out.println("Text:   " + text);
            System.out.println("Token verified against " + tsaCert.getSubjectX500Principal());
            System.out.println("Policy: " + info.getTSAPolicyId());
            System.out.println("Serial: " + info.getSerialNumber());
            System.out.println("Time:   " + info.getGenTime());
            System.out.println("Nonce:  " + info.getNonce());
        } finally {
            tsa.stop();
        }
    }
}
