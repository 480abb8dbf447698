// Stand-in (test scope, see README): not the real thing, which can't be had here; built on Bouncy Castle.
package com.ixvolix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for a real time-stamp authority (RFC 3161), which can't be had here: a small HTTP
 * server on 127.0.0.1 (a free port) built on Bouncy Castle's bcpkix. It takes
 * {@code application/timestamp-query} POSTs and answers a TimeStampResp made from the request: a
 * token signed with the TSA key over a TSTInfo with the request's imprint and nonce, a serial from a
 * counter, the current time and the requested policy (or the default one), with a SigningCertificate
 * (SHA-1 ESSCertID) attribute, and the TSA certificate (which must
 * carry the critical timeStamping EKU) when the request asks for it. A request it refuses (a policy
 * it was not started with, an unknown hash, a wrong imprint length, unparsable DER) gets a rejection
 * with a status string and failure info.
 */
public class TsaStub {

    private final X509Certificate cert;
    private final PrivateKey key;
    private final String defaultPolicy;
    private final Set<String> policies = new HashSet<>();
    private final AtomicLong serial = new AtomicLong();
    private HttpServer server;

    /**
     * @param defaultPolicy dotted OID of the policy given when the request names none
     * @param otherPolicies further dotted OIDs a request may name; any other policy is refused
     */
    public TsaStub(X509Certificate cert, PrivateKey key, String defaultPolicy, String... otherPolicies) {
        this.cert = cert;
        this.key = key;
        this.defaultPolicy = defaultPolicy;
        policies.add(defaultPolicy);
        Collections.addAll(policies, otherPolicies);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 8);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else if (!"application/timestamp-query".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                ex.sendResponseHeaders(415, -1);
            } else {
                byte[] body = OcspResponderStub.readBody(ex.getRequestBody());
                if (body == null) {
                    ex.sendResponseHeaders(413, -1);
                    return;
                }
                byte[] answer = answer(body);
                ex.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
                ex.sendResponseHeaders(200, answer.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(answer);
                }
            }
        }
    }

    private byte[] answer(byte[] body) throws IOException {
        try {
            String alg = "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
            TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build(alg, key, cert),
                    new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier(defaultPolicy));
            tokenGen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            TimeStampResponseGenerator respGen = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED, policies);
            TimeStampRequest req;
            try {
                req = new TimeStampRequest(body);
            } catch (IOException | IllegalArgumentException e) {
                return respGen.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
                        "unreadable request: " + e.getMessage()).getEncoded();
            }
            return respGen.generate(req, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText(e.toString()),
                    new PKIFailureInfo(PKIFailureInfo.systemFailure)), null).getEncoded();
        }
    }
}
