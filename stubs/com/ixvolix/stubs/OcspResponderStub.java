// Stand-in (test scope, see README): not the real thing, which can't be had here; built on Bouncy Castle.
package com.ixvolix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for a real OCSP responder (RFC 6960), which can't be had here: a small HTTP server on
 * 127.0.0.1 (a free port) built on Bouncy Castle's bcpkix. It takes {@code application/ocsp-request}
 * POSTs, parses the request and answers a BasicOCSPResponse for each requested CertID (echoed as
 * sent) from the status table it was started with, signed with the responder key and carrying the
 * responder certificate (which should have the OCSP-signing EKU) in {@code certs}; a request nonce
 * is echoed. GETs without a request (the probes OCSPRequest sends before its POST) get an empty 200.
 */
public class OcspResponderStub {

    private static final int MAX_BODY = 64 * 1024;

    private final X509Certificate cert;
    private final PrivateKey key;
    private final Map<BigInteger, CertificateStatus> statuses;
    private final String user;
    private final String password;
    private volatile int responseStatus = OCSPRespBuilder.SUCCESSFUL;
    private HttpServer server;

    /**
     * @param statuses status by serial number: {@code CertificateStatus.GOOD} (null) for good,
     *        a {@code RevokedStatus(time, reason)} for revoked; serials not in it are unknown
     */
    public OcspResponderStub(X509Certificate cert, PrivateKey key, Map<BigInteger, CertificateStatus> statuses) {
        this(cert, key, statuses, null, null);
    }

    /** With a user, every POST must carry Basic authentication for user:password (401 otherwise). */
    public OcspResponderStub(X509Certificate cert, PrivateKey key, Map<BigInteger, CertificateStatus> statuses,
                             String user, String password) {
        this.cert = cert;
        this.key = key;
        this.statuses = new HashMap<>(statuses);
        this.user = user;
        this.password = password;
    }

    /** An OCSPResponseStatus other than 0 (e.g. 3 tryLater) makes every answer status-only. */
    public void setResponseStatus(int status) {
        responseStatus = status;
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
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if ("GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(200, -1);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else if (!"application/ocsp-request".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                ex.sendResponseHeaders(415, -1);
            } else if (user != null && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ocsp\"");
                ex.sendResponseHeaders(401, -1);
            } else {
                byte[] body = readBody(ex.getRequestBody());
                if (body == null) {
                    ex.sendResponseHeaders(413, -1);
                    return;
                }
                byte[] answer = answer(body);
                ex.getResponseHeaders().add("Content-Type", "application/ocsp-response");
                ex.sendResponseHeaders(200, answer.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(answer);
                }
            }
        }
    }

    private boolean authorized(String header) {
        String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        return ("Basic " + expected).equals(header);
    }

    private byte[] answer(byte[] body) throws IOException {
        if (responseStatus != OCSPRespBuilder.SUCCESSFUL) {
            return statusOnly(responseStatus);
        }
        try {
            OCSPReq req;
            try {
                req = new OCSPReq(body);
            } catch (IOException e) {
                return statusOnly(OCSPRespBuilder.MALFORMED_REQUEST);
            }
            X509CertificateHolder holder = new JcaX509CertificateHolder(cert);
            BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(holder.getSubject()));
            Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
            for (Req r : req.getRequestList()) {
                BigInteger serial = r.getCertID().getSerialNumber();
                CertificateStatus status = statuses.containsKey(serial) ? statuses.get(serial) : new UnknownStatus();
                builder.addResponse(r.getCertID(), status, now, null, null);
            }
            Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            if (nonce != null) {
                builder.setResponseExtensions(new Extensions(nonce));
            }
            String alg = "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
            return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                    builder.build(new JcaContentSignerBuilder(alg).build(key), new X509CertificateHolder[] {holder}, now))
                    .getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return statusOnly(OCSPRespBuilder.INTERNAL_ERROR);
        }
    }

    private static byte[] statusOnly(int status) throws IOException {
        return new OCSPResponse(new OCSPResponseStatus(status), null).getEncoded();
    }

    /** Reads the request body, or gives null when it is larger than MAX_BODY. */
    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) >= 0; ) {
            if (out.size() + n > MAX_BODY) {
                return null;
            }
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
