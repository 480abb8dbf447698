/*
 * Issues RFC 3161 time-stamp tokens for test data by sending a Bouncy Castle request to a local
 * TSA stub over HTTP. The first call creates a TSA certificate with a critical time-stamping
 * extended key usage, signs it with the CA's RSA key and starts the stub; later calls reuse both.
 * cert is set only by that first call, so callers must fetch a token before reading it.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.TestCerts;
import com.ixvolix.stubs.TsaStub;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

/** Time-stamp tokens from the TSA stand-in, started on first use; the request is made with Bouncy Castle. */
final class Tsa {

    private static TsaStub stub;
    static X509Certificate cert;

    /**
     * synchronized keeps two concurrent first calls from each creating and starting a stub.
     */
    static synchronized byte[] token(byte[] data) throws Exception {
        if (stub == null) {
            cert = TestCerts.certificate("CN=TSA, C=UA", TestCerts.RSA.getPublic(), TestCerts.CA,
                    TestCerts.RSA.getPrivate(), new Extension(Extension.extendedKeyUsage, true,
                            TestCerts.encoded(new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))));
            stub = new TsaStub(cert, TestCerts.RSA.getPrivate(), "1.2.3.4.1");
            stub.start();
        }
        // The request carries a SHA-256 digest of data, not the data itself.
        byte[] req = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256,
                MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
        // NO_PROXY sends the connection straight to the stub's URL, whatever proxy the JVM is set
        // up with.
        HttpURLConnection c = (HttpURLConnection) new URL(stub.getUrl()).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/timestamp-query");
        c.getOutputStream().write(req);
        // The response is parsed and only the token's encoding is returned; the response wrapper
        // around it is dropped.
        return new TimeStampResponse(c.getInputStream()).getTimeStampToken().getEncoded();
    }
}
