package com.ixvolix.stubs;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.digest.BCMessageDigest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKey;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPublicKey;

/**
 * STAND-IN for the JCA provider "AMB". The real provider belongs to the library's maker and
 * can't be had; the library asks for it by name (getInstance(..., "AMB")) and never registers it.
 * Tests register this one with {@code Security.addProvider(new AmbProvider())}.
 * <p>
 * It registers the names and OID aliases the library asks for and hands all the work on to
 * Bouncy Castle: each entry names the implementation class Bouncy Castle's own provider uses for
 * that algorithm. Thin classes of its own: the GOST 34.311-95 digest (the library's
 * GOST34311Digest, i.e. Bouncy Castle's GOST 3411 with the DSTU 4145 default S-box), the GOST
 * R 34.10 signatures taking the library's GOST keys, and an RSA KeyFactory returning the
 * library's pkcs1.RSAPublicKey / RSAPrivateKey.
 * Every alias that is a dotted OID is also registered as "OID." + OID.
 */
public class AmbProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /** Bouncy Castle's provider, only read for the class names of its implementations. */
    private static final Provider BC = new BouncyCastleProvider();

    public AmbProvider() {
        super("AMB", "1.0", "Stand-in for the AMB provider, handing on to Bouncy Castle");

        // Digests
        add("MessageDigest", "SHA-1", "SHA-1", "SHA1", "SHA", "1.3.14.3.2.26");
        add("MessageDigest", "SHA-224", "SHA-224", "SHA224", "2.16.840.1.101.3.4.2.4");
        add("MessageDigest", "SHA-256", "SHA-256", "SHA256", "2.16.840.1.101.3.4.2.1");
        add("MessageDigest", "SHA-384", "SHA-384", "SHA384", "2.16.840.1.101.3.4.2.2");
        add("MessageDigest", "SHA-512", "SHA-512", "SHA512", "2.16.840.1.101.3.4.2.3");
        put("MessageDigest.GOST34311", GOST34311.class.getName());
        alias("MessageDigest", "GOST34311", "GOST-34311", "1.2.804.2.1.1.1.1.2.1");
        add("MessageDigest", "GOST3411", "GOST3411", "GOSTR3411", "GOSTR3411-94", "1.2.643.2.2.9");
        add("MessageDigest", "GOSTR3411-2012-256", "GOST3411-2012-256", "1.2.643.7.1.1.2.2");
        add("MessageDigest", "GOSTR3411-2012-512", "GOST3411-2012-512", "1.2.643.7.1.1.2.3");

        // Signatures: RSA, RSASSA-PSS, ECDSA, DSA (the hyphenated forms are what
        // TimeStampToken.verify(cert) builds from the JDK's digest names)
        add("Signature", "SHA1withRSA", "SHA1WITHRSA", "SHA-1withRSA",
                "1.2.840.113549.1.1.5", "1.3.14.3.2.29");
        add("Signature", "SHA224withRSA", "SHA224WITHRSA", "SHA-224withRSA", "1.2.840.113549.1.1.14");
        add("Signature", "SHA256withRSA", "SHA256WITHRSA", "SHA-256withRSA", "1.2.840.113549.1.1.11");
        add("Signature", "SHA384withRSA", "SHA384WITHRSA", "SHA-384withRSA", "1.2.840.113549.1.1.12");
        add("Signature", "SHA512withRSA", "SHA512WITHRSA", "SHA-512withRSA", "1.2.840.113549.1.1.13");
        add("Signature", "RSASSA-PSS", "RSASSA-PSS", "RSAPSS", "1.2.840.113549.1.1.10");
        add("Signature", "SHA1withECDSA", "SHA1WITHECDSA", "SHA-1withECDSA", "ECDSA", "1.2.840.10045.4.1");
        add("Signature", "SHA224withECDSA", "SHA224WITHECDSA", "SHA-224withECDSA", "1.2.840.10045.4.3.1");
        add("Signature", "SHA256withECDSA", "SHA256WITHECDSA", "SHA-256withECDSA", "1.2.840.10045.4.3.2");
        add("Signature", "SHA384withECDSA", "SHA384WITHECDSA", "SHA-384withECDSA", "1.2.840.10045.4.3.3");
        add("Signature", "SHA512withECDSA", "SHA512WITHECDSA", "SHA-512withECDSA", "1.2.840.10045.4.3.4");
        add("Signature", "SHA1withDSA", "SHA1WITHDSA", "SHA-1withDSA", "DSA", "1.2.840.10040.4.3",
                "1.3.14.3.2.27");
        add("Signature", "SHA224withDSA", "SHA224WITHDSA", "SHA-224withDSA", "2.16.840.1.101.3.4.3.1");
        add("Signature", "SHA256withDSA", "SHA256WITHDSA", "SHA-256withDSA", "2.16.840.1.101.3.4.3.2");
        add("Signature", "SHA384withDSA", "SHA384WITHDSA", "SHA-384withDSA", "2.16.840.1.101.3.4.3.3");
        add("Signature", "SHA512withDSA", "SHA512WITHDSA", "SHA-512withDSA", "2.16.840.1.101.3.4.3.4");
        // DSTU 4145 with GOST 34.311 (polynomial basis): the plain OID signs little-endian,
        // the ".1.1" (STD) OID big-endian, as Bouncy Castle reads these OIDs
        add("Signature", "DSTU4145PB", "GOST3411WITHDSTU4145LE", "DSTU4145", "DSTU4145LE",
                "GOST34311withDSTU4145", "GOST34311withDSTU4145PB", "GOST34311withDSTU4145LE",
                "1.2.804.2.1.1.1.1.3.1.1");
        add("Signature", "DSTU4145PBSTD", "GOST3411WITHDSTU4145", "DSTU4145BE",
                "GOST34311withDSTU4145PBSTD", "GOST34311withDSTU4145BE", "1.2.804.2.1.1.1.1.3.1.1.1.1");
        // GOST R 34.10-94, 34.10-2001 and 34.10-2012 with their GOST R 34.11 hashes; also under
        // the key OIDs (.20, .19), which OCSP signing with these keys puts as the algorithm
        put("Signature.GOST34310", GOST34310.class.getName());
        alias("Signature", "GOST34310", "GOST3410", "GOST3411withGOST3410", "1.2.643.2.2.4",
                "1.2.643.2.2.20");
        put("Signature.ECGOST34310", ECGOST34310.class.getName());
        alias("Signature", "ECGOST34310", "ECGostR3410", "GOST3411withECGOST3410", "1.2.643.2.2.3",
                "1.2.643.2.2.19");
        add("Signature", "GOSTR3411-2012-256withGOSTR3410-2012-256",
                "GOST3411-2012-256WITHECGOST3410-2012-256", "1.2.643.7.1.1.3.2");
        add("Signature", "GOSTR3411-2012-512withGOSTR3410-2012-512",
                "GOST3411-2012-512WITHECGOST3410-2012-512", "1.2.643.7.1.1.3.3");

        // Algorithm parameters
        add("AlgorithmParameters", "RSASSA-PSS", "PSS", "PSS", "1.2.840.113549.1.1.10");
        add("AlgorithmParameters", "EC", "EC", "ECDSA", "1.2.840.10045.2.1", "1.2.840.10045.4.1",
                "1.2.840.10045.4.3.1", "1.2.840.10045.4.3.2", "1.2.840.10045.4.3.3", "1.2.840.10045.4.3.4");
        add("AlgorithmParameters", "DSA", "DSA", "1.2.840.10040.4.1", "1.2.840.10040.4.3", "1.3.14.3.2.27");
        add("AlgorithmParameters", "AES", "AES", "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.22",
                "2.16.840.1.101.3.4.1.42");
        add("AlgorithmParameters", "DESede", "DESEDE", "1.2.840.113549.3.7");
        add("AlgorithmParameters", "GOST28147", "GOST28147", "1.2.643.2.2.21", "1.2.643.2.2.13.0",
                "1.2.643.2.2.13.1");
        add("AlgorithmParameters", "GOST3410", "GOST3410", "GOST34310", "1.2.643.2.2.20");
        add("AlgorithmParameters", "ECGOST3410", "ECGOST3410", "ECGOST34310", "1.2.643.2.2.19");

        // Ciphers: content encryption, RSA key transport, key wrap
        add("Cipher", "AES", "AES");
        add("Cipher", "AES128-CBC", "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.2");
        add("Cipher", "AES192-CBC", "2.16.840.1.101.3.4.1.22", "2.16.840.1.101.3.4.1.22");
        add("Cipher", "AES256-CBC", "2.16.840.1.101.3.4.1.42", "2.16.840.1.101.3.4.1.42");
        add("Cipher", "DESede", "DESEDE");
        add("Cipher", "DESede-CBC", "1.2.840.113549.3.7", "1.2.840.113549.3.7");
        add("Cipher", "RSA", "RSA");
        add("Cipher", "RSA/ECB/PKCS1Padding", "RSA/PKCS1", "1.2.840.113549.1.1.1");
        add("Cipher", "AESWrap", "AESWRAP");
        add("Cipher", "AES128Wrap", "2.16.840.1.101.3.4.1.5", "2.16.840.1.101.3.4.1.5");
        add("Cipher", "AES192Wrap", "2.16.840.1.101.3.4.1.25", "2.16.840.1.101.3.4.1.25");
        add("Cipher", "AES256Wrap", "2.16.840.1.101.3.4.1.45", "2.16.840.1.101.3.4.1.45");
        add("Cipher", "DESedeWrap", "DESEDEWRAP", "1.2.840.113549.1.9.16.3.6");
        add("Cipher", "GOST28147", "GOST28147");
        add("Cipher", "GOST28147-GCFB", "1.2.643.2.2.21", "1.2.643.2.2.21");
        add("Cipher", "GOST28147Wrap", "1.2.643.2.2.13.0", "1.2.643.2.2.13.0");
        add("Cipher", "GOST28147CryptoProWrap", "1.2.643.2.2.13.1", "1.2.643.2.2.13.1");

        // RSA keys as the library's pkcs1 classes
        put("KeyFactory.RSA", RSAKeyFactory.class.getName());
        alias("KeyFactory", "RSA", "1.2.840.113549.1.1.1");
    }

    /**
     * Registers name with the class Bouncy Castle uses for bcName, and the aliases.
     */
    private void add(String type, String name, String bcName, String... aliases) {
        Provider.Service s = BC.getService(type, bcName);
        if (s == null) {
            throw new IllegalStateException("Bouncy Castle has no " + type + "." + bcName);
        }
        put(type + "." + name, s.getClassName());
        alias(type, name, aliases);
    }

    /**
     * Registers the aliases of name; a dotted OID also as "OID." + OID.
     */
    private void alias(String type, String name, String... aliases) {
        for (String a : aliases) {
            put("Alg.Alias." + type + "." + a, name);
            if (Character.isDigit(a.charAt(0))) {
                put("Alg.Alias." + type + ".OID." + a, name);
            }
        }
    }

    /**
     * MessageDigest GOST34311: the library's GOST34311Digest.
     */
    public static final class GOST34311 extends BCMessageDigest {
        public GOST34311() {
            super(new GOST34311Digest());
        }
    }

    /**
     * Signature GOST34310 (GOST R 34.10-94): Bouncy Castle's, which takes only its own key
     * classes, so the key is read back from its PKCS#8 or X.509 encoding.
     */
    public static final class GOST34310 extends org.bouncycastle.jcajce.provider.asymmetric.gost.SignatureSpi {
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            super.engineInitSign(bcKey(key));
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            try {
                super.engineInitVerify(BouncyCastleProvider.getPublicKey(
                        SubjectPublicKeyInfo.getInstance(key.getEncoded())));
            } catch (IOException e) {
                throw new InvalidKeyException(e.toString());
            }
        }
    }

    /**
     * Signature ECGOST34310 (GOST R 34.10-2001): Bouncy Castle's, which signs only with its own
     * key classes, so the key is read back from its PKCS#8 encoding.
     */
    public static final class ECGOST34310 extends org.bouncycastle.jcajce.provider.asymmetric.ecgost.SignatureSpi {
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            super.engineInitSign(bcKey(key));
        }
    }

    /**
     * Bouncy Castle's own key for a PKCS#8 encoded private key.
     */
    static PrivateKey bcKey(PrivateKey key) throws InvalidKeyException {
        try {
            return BouncyCastleProvider.getPrivateKey(PrivateKeyInfo.getInstance(key.getEncoded()));
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * KeyFactory RSA: builds the library's pkcs1 RSA keys from RSA key specs (a
     * pkcs1.RSAPrivateKeySpec is one).
     */
    public static final class RSAKeyFactory extends KeyFactorySpi {

        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            if (spec instanceof RSAPublicKeySpec) {
                RSAPublicKeySpec s = (RSAPublicKeySpec) spec;
                return new RSAPublicKey(s.getModulus(), s.getPublicExponent());
            }
            throw new InvalidKeySpecException("Unsupported key spec: " + spec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            if (spec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec s = (RSAPrivateKeySpec) spec;
                return new RSAPrivateKey(s.getModulus(), s.getPrivateExponent());
            }
            throw new InvalidKeySpecException("Unsupported key spec: " + spec);
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
                throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported by the stand-in");
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Not supported by the stand-in");
        }
    }
}
