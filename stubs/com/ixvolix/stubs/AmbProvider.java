// Stand-in (test scope, see README): not the real thing, which can't be had here; built on Bouncy Castle.
package com.ixvolix.stubs;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.ua.DSTU4145Params;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithSBox;
import org.bouncycastle.jcajce.provider.digest.BCMessageDigest;
import org.bouncycastle.jcajce.provider.symmetric.GOST28147;
import org.bouncycastle.jcajce.spec.GOST28147WrapParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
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
 * R 34.10 signatures taking the library's GOST keys, an RSA KeyFactory returning the library's
 * pkcs1.RSAPublicKey / RSAPrivateKey, a KeyFactory returning the library's DSTU4145PublicKey,
 * ECGostR3410PublicKey and GOST34310PublicKey, the AlgorithmParameters of DSTU 4145 and GOST R
 * 34.10 keys (Bouncy Castle's ASN.1 classes for them), the DSTU GOST 28147-89 CFB cipher, key
 * wrap and their parameters (Bouncy Castle's GOST 28147 engine and MAC, which it has no such
 * modes for), and the CryptoPro key wrap with the library's Gost28147KeyWrapParameterSpec.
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
        add("MessageDigest", "GOST3411", "GOST3411", "GOSTR3411", "1.2.643.2.2.9");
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
        add("Signature", "RSASSA-PSS", "RSASSA-PSS", "1.2.840.113549.1.1.10");
        add("Signature", "SHA1withECDSA", "SHA1WITHECDSA", "SHA-1withECDSA", "1.2.840.10045.4.1");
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
        add("Signature", "DSTU4145PB", "GOST3411WITHDSTU4145LE", "GOST34311withDSTU4145PB",
                "1.2.804.2.1.1.1.1.3.1.1");
        add("Signature", "DSTU4145PBSTD", "GOST3411WITHDSTU4145", "GOST34311withDSTU4145",
                "GOST34311withDSTU4145PBSTD", "1.2.804.2.1.1.1.1.3.1.1.1.1");
        // GOST R 34.10-94 and 34.10-2001 with their GOST R 34.11 hash; also under
        // the key OIDs (.20, .19), which OCSP signing with these keys puts as the algorithm
        put("Signature.GOST34310", GOST34310.class.getName());
        alias("Signature", "GOST34310", "GOST3411withGOST3410", "1.2.643.2.2.4", "1.2.643.2.2.20");
        put("Signature.ECGOST34310", ECGOST34310.class.getName());
        alias("Signature", "ECGOST34310", "ECGostR3410", "GOST3411withECGOST3410", "1.2.643.2.2.3",
                "1.2.643.2.2.19");

        // Algorithm parameters
        add("AlgorithmParameters", "RSASSA-PSS", "PSS", "1.2.840.113549.1.1.10");
        add("AlgorithmParameters", "EC", "EC", "1.2.840.10045.2.1", "1.2.840.10045.4.1",
                "1.2.840.10045.4.3.1", "1.2.840.10045.4.3.2", "1.2.840.10045.4.3.3", "1.2.840.10045.4.3.4");
        add("AlgorithmParameters", "DSA", "DSA", "1.2.840.10040.4.1", "1.2.840.10040.4.3", "1.3.14.3.2.27");
        add("AlgorithmParameters", "AES", "AES", "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.22",
                "2.16.840.1.101.3.4.1.42");
        add("AlgorithmParameters", "DESede", "DESEDE", "1.2.840.113549.3.7");
        add("AlgorithmParameters", "GOST28147", "GOST28147", "1.2.643.2.2.21");
        // the parameters of DSTU 4145 and GOST R 34.10 keys, as their key infos carry them
        put("AlgorithmParameters.GOST3410", GOST3410KeyParams.class.getName());
        alias("AlgorithmParameters", "GOST3410", "GOST34310", "1.2.643.2.2.20");
        put("AlgorithmParameters.ECGOST3410", GOST3410KeyParams.class.getName());
        alias("AlgorithmParameters", "ECGOST3410", "ECGOST34310", "1.2.643.2.2.19");
        put("AlgorithmParameters.DSTU4145", DSTU4145KeyParams.class.getName());
        alias("AlgorithmParameters", "DSTU4145", "1.2.804.2.1.1.1.1.3.1.1.1.1");

        // Ciphers: content encryption, RSA key transport, key wrap
        add("Cipher", "AES128-CBC", "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.2");
        add("Cipher", "AES192-CBC", "2.16.840.1.101.3.4.1.22", "2.16.840.1.101.3.4.1.22");
        add("Cipher", "AES256-CBC", "2.16.840.1.101.3.4.1.42", "2.16.840.1.101.3.4.1.42");
        add("Cipher", "DESede-CBC", "1.2.840.113549.3.7", "1.2.840.113549.3.7");
        add("Cipher", "RSA/ECB/PKCS1Padding", "RSA/PKCS1", "1.2.840.113549.1.1.1");
        add("Cipher", "AES128Wrap", "2.16.840.1.101.3.4.1.5", "2.16.840.1.101.3.4.1.5");
        add("Cipher", "AES192Wrap", "2.16.840.1.101.3.4.1.25", "2.16.840.1.101.3.4.1.25");
        add("Cipher", "AES256Wrap", "2.16.840.1.101.3.4.1.45", "2.16.840.1.101.3.4.1.45");
        add("Cipher", "DESedeWrap", "DESEDEWRAP", "1.2.840.113549.1.9.16.3.6");
        add("Cipher", "GOST28147-GCFB", "1.2.643.2.2.21", "1.2.643.2.2.21");
        // the CryptoPro key wrap (RFC 4357) also with the library's Gost28147KeyWrapParameterSpec
        put("Cipher.GOST28147CryptoProWrap", GOST28147CryptoProWrap.class.getName());
        alias("Cipher", "GOST28147CryptoProWrap", "1.2.643.2.2.13.1");
        put("AlgorithmParameters.GOST28147CryptoProWrap", GOST28147WrapParams.class.getName());
        alias("AlgorithmParameters", "GOST28147CryptoProWrap", "1.2.643.2.2.13.1");

        // DSTU GOST 28147-89: CFB content encryption and key wrap, with their parameters (IV and
        // S-box as the library's GOST28147ParameterSpec); own classes on Bouncy Castle's GOST 28147
        // engine and MAC
        put("Cipher.GOST28147-CFB", GOST28147CFB.class.getName());
        alias("Cipher", "GOST28147-CFB", "1.2.804.2.1.1.1.1.1.1.3");
        put("Cipher.GOST28147-DSTUWrap", GOST28147DSTUWrap.class.getName());
        alias("Cipher", "GOST28147-DSTUWrap", "1.2.804.2.1.1.1.1.1.1.5");
        put("AlgorithmParameters.GOST28147-DSTU", GOST28147DSTUParams.class.getName());
        alias("AlgorithmParameters", "GOST28147-DSTU", "1.2.804.2.1.1.1.1.1.1.3", "1.2.804.2.1.1.1.1.1.1.5");

        // DSTU 4145, GOST R 34.10-2001 and 34.10-94 public keys as the library's DSTU4145PublicKey,
        // ECGostR3410PublicKey and GOST34310PublicKey, which the JDK's X.509 certificate parser
        // then gives
        put("KeyFactory.DSTU4145", ECKeyFactory.class.getName());
        alias("KeyFactory", "DSTU4145", "DSTU4145PBSTD", "1.2.804.2.1.1.1.1.3.1.1.1.1");
        put("KeyFactory.ECGOST3410", ECKeyFactory.class.getName());
        alias("KeyFactory", "ECGOST3410", "ECGOST34310", "1.2.643.2.2.19");
        put("KeyFactory.GOST3410", ECKeyFactory.class.getName());
        alias("KeyFactory", "GOST3410", "GOST34310", "1.2.643.2.2.20");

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

    /**
     * KeyFactory DSTU4145, ECGOST3410 and GOST3410: an X.509 SubjectPublicKeyInfo with
     * DSTU4145Params (named curve, DKE) to the library's DSTU4145PublicKey, one with GOST R
     * 34.10-2001 parameter sets to its ECGostR3410PublicKey, a GOST R 34.10-94 one to its
     * GOST34310PublicKey (which Bouncy Castle reads).
     */
    public static final class ECKeyFactory extends KeyFactorySpi {

        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            if (!(spec instanceof X509EncodedKeySpec)) {
                throw new InvalidKeySpecException("Unsupported key spec: " + spec);
            }
            try {
                SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(((X509EncodedKeySpec) spec).getEncoded());
                if (info.getAlgorithm().getAlgorithm().getId().equals("1.2.643.2.2.20")) {
                    return new GOST34310PublicKey(((X509EncodedKeySpec) spec).getEncoded());
                }
                if (info.getAlgorithm().getAlgorithm().getId().equals("1.2.643.2.2.19")) {
                    GOST3410PublicKeyAlgParameters g = GOST3410PublicKeyAlgParameters.getInstance(info.getAlgorithm().getParameters());
                    return new ECGostR3410PublicKey(info.getPublicKeyData().getBytes(), new ECGostR3410ParameterSpec(
                            g.getPublicKeyParamSet().getId(), id(g.getDigestParamSet()), id(g.getEncryptionParamSet())));
                }
                DSTU4145Params p = DSTU4145Params.getInstance(info.getAlgorithm().getParameters());
                return new DSTU4145PublicKey(new com.ixvolix.security.crypto.params.ParametersWithSBox(
                        p.getNamedCurve().getId(), p.getDKE(), true), info.getPublicKeyData().getBytes());
            } catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }

        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported by the stand-in");
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
                throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported by the stand-in");
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Not supported by the stand-in");
        }
    }

    private static String id(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        return oid == null ? null : oid.getId();
    }

    /**
     * AlgorithmParameters of GOST R 34.10-94 and 34.10-2001 keys (1.2.643.2.2.20, .19): the
     * parameter sets of a key info, read and written by Bouncy Castle's
     * GOST3410PublicKeyAlgParameters; the encoded form only.
     */
    public static class GOST3410KeyParams extends AlgorithmParametersSpi {

        private ASN1Object params;

        ASN1Object read(ASN1Primitive p) {
            return GOST3410PublicKeyAlgParameters.getInstance(p);
        }

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            throw new InvalidParameterSpecException("Not supported by the stand-in");
        }

        protected void engineInit(byte[] params) throws IOException {
            this.params = read(ASN1Primitive.fromByteArray(params));
        }

        protected void engineInit(byte[] params, String format) throws IOException {
            engineInit(params);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
                throws InvalidParameterSpecException {
            throw new InvalidParameterSpecException("Not supported by the stand-in");
        }

        protected byte[] engineGetEncoded() throws IOException {
            return params.getEncoded(ASN1Encoding.DER);
        }

        protected byte[] engineGetEncoded(String format) throws IOException {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return "key parameters";
        }
    }

    /**
     * AlgorithmParameters of DSTU 4145 keys (1.2.804.2.1.1.1.1.3.1.1.1.1): DSTU4145Params as in a
     * SubjectPublicKeyInfo, or the named curve alone as in Bouncy Castle's PrivateKeyInfo.
     */
    public static final class DSTU4145KeyParams extends GOST3410KeyParams {

        ASN1Object read(ASN1Primitive p) {
            return p instanceof ASN1Sequence ? DSTU4145Params.getInstance(p) : X962Parameters.getInstance(p);
        }
    }

    /**
     * Cipher 1.2.643.2.2.13.1: Bouncy Castle's CryptoPro key wrap, also taking the library's
     * Gost28147KeyWrapParameterSpec (the CryptoPro-A parameter set when it names none).
     */
    public static final class GOST28147CryptoProWrap extends GOST28147.CryptoProWrap {

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(Gost28147KeyWrapParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params instanceof Gost28147KeyWrapParameterSpec) {
                Gost28147KeyWrapParameterSpec s = (Gost28147KeyWrapParameterSpec) params;
                params = new GOST28147WrapParameterSpec(new org.bouncycastle.asn1.ASN1ObjectIdentifier(
                        s.getEncryptionParamSet() == null ? "1.2.643.2.2.31.1" : s.getEncryptionParamSet()), s.getUkm());
            }
            super.engineInit(opmode, key, params, random);
        }
    }

    /**
     * AlgorithmParameters 1.2.643.2.2.13.1: a Gost28147KeyWrapParameterSpec, encoded as
     * Gost28147-89-KeyWrapParameters ::= SEQUENCE { encryptionParamSet OID, ukm OCTET STRING OPTIONAL }.
     */
    public static final class GOST28147WrapParams extends AlgorithmParametersSpi {

        private Gost28147KeyWrapParameterSpec spec;

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            if (!(paramSpec instanceof Gost28147KeyWrapParameterSpec)) {
                throw new InvalidParameterSpecException("Gost28147KeyWrapParameterSpec expected");
            }
            spec = (Gost28147KeyWrapParameterSpec) paramSpec;
        }

        protected void engineInit(byte[] params) throws IOException {
            ASN1Sequence s = ASN1Sequence.getInstance(params);
            spec = new Gost28147KeyWrapParameterSpec(((org.bouncycastle.asn1.ASN1ObjectIdentifier) s.getObjectAt(0)).getId());
            if (s.size() > 1) {
                spec.setUkm(ASN1OctetString.getInstance(s.getObjectAt(1)).getOctets());
            }
        }

        protected void engineInit(byte[] params, String format) throws IOException {
            engineInit(params);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
                throws InvalidParameterSpecException {
            if (!paramSpec.isAssignableFrom(Gost28147KeyWrapParameterSpec.class)) {
                throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec);
            }
            return paramSpec.cast(spec);
        }

        protected byte[] engineGetEncoded() throws IOException {
            org.bouncycastle.asn1.ASN1Encodable oid = new org.bouncycastle.asn1.ASN1ObjectIdentifier(spec.getEncryptionParamSet());
            return (spec.getUkm() == null ? new DERSequence(oid) : new DERSequence(
                    new org.bouncycastle.asn1.ASN1Encodable[] {oid, new DEROctetString(spec.getUkm())})).getEncoded();
        }

        protected byte[] engineGetEncoded(String format) throws IOException {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return "GOST 28147-89 key wrap parameters";
        }
    }

    /**
     * Cipher 1.2.804.2.1.1.1.1.1.1.3: GOST 28147-89 in CFB mode (64-bit feedback), with the S-box
     * and IV of a GOST28147ParameterSpec; the DSTU 4145 default S-box when it gives none, a random
     * IV when encrypting without one.
     */
    public static class GOST28147CFB extends CipherSpi {

        /** The DSTU 4145 default S-box, unpacked. */
        static final byte[] DEFAULT_SBOX = GOST28147Cipher.unpackSBox(DSTU4145Params.getDefaultDKE());

        byte[] key;
        byte[] sBox;
        byte[] iv;
        private byte[] givenSBox;
        private StreamCipher cfb;

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException("Fixed mode: " + mode);
        }

        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            throw new NoSuchPaddingException("No padding: " + padding);
        }

        protected int engineGetBlockSize() {
            return 8;
        }

        protected int engineGetOutputSize(int inputLen) {
            return inputLen;
        }

        protected byte[] engineGetIV() {
            return iv == null ? null : iv.clone();
        }

        protected AlgorithmParameters engineGetParameters() {
            try {
                AlgorithmParameters p = AlgorithmParameters.getInstance("GOST28147-DSTU", "AMB");
                p.init(new GOST28147ParameterSpec(givenSBox, iv));
                return p;
            } catch (Exception e) {
                return null;
            }
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e.getMessage());
            }
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(GOST28147ParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params != null && !(params instanceof GOST28147ParameterSpec)) {
                throw new InvalidAlgorithmParameterException("GOST28147ParameterSpec expected");
            }
            GOST28147ParameterSpec spec = (GOST28147ParameterSpec) params;
            this.key = key.getEncoded();
            givenSBox = spec == null ? null : spec.getSBox();
            sBox = givenSBox == null ? DEFAULT_SBOX : givenSBox;
            iv = spec == null ? null : spec.getIV();
            if (iv == null && opmode == Cipher.ENCRYPT_MODE) {
                iv = new byte[8];
                (random == null ? new SecureRandom() : random).nextBytes(iv);
            }
            if (iv != null) {
                cfb = cfb(opmode == Cipher.ENCRYPT_MODE, iv);
            }
        }

        /** GOST 28147 CFB on the key and S-box, with the IV given. */
        StreamCipher cfb(boolean encrypt, byte[] iv) {
            StreamCipher c = CFBBlockCipher.newInstance(new GOST28147Engine(), 64);
            c.init(encrypt, new ParametersWithIV(new ParametersWithSBox(new KeyParameter(key), sBox), iv));
            return c;
        }

        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            byte[] out = new byte[inputLen];
            cfb.processBytes(input, inputOffset, inputLen, out, 0);
            return out;
        }

        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
            return cfb.processBytes(input, inputOffset, inputLen, output, outputOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
            byte[] out = engineUpdate(input == null ? new byte[0] : input, inputOffset, inputLen);
            cfb.reset();
            return out;
        }

        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
            int n = input == null ? 0 : engineUpdate(input, inputOffset, inputLen, output, outputOffset);
            cfb.reset();
            return n;
        }
    }

    /**
     * Cipher 1.2.804.2.1.1.1.1.1.1.5: the DSTU GOST 28147-89 key wrap, built as the RFC 3217 wrap
     * with GOST 28147 CFB in the place of 3DES CBC and the 4-byte GOST 28147 MAC of the key as its
     * check value: C = CFB(KEK, IV0, reverse(IV || CFB(KEK, IV, CEK || MAC))), IV random and IV0
     * the RFC 3217 constant.
     */
    public static final class GOST28147DSTUWrap extends GOST28147CFB {

        private static final byte[] IV0 = {0x4a, (byte) 0xdd, (byte) 0xa2, 0x2c, 0x79, (byte) 0xe8, 0x21, 0x05};

        private byte[] mac(byte[] cek) {
            GOST28147Mac mac = new GOST28147Mac();
            mac.init(new ParametersWithSBox(new KeyParameter(key), sBox));
            mac.update(cek, 0, cek.length);
            byte[] out = new byte[mac.getMacSize()];
            mac.doFinal(out, 0);
            return out;
        }

        private byte[] run(boolean encrypt, byte[] iv, byte[] data) {
            byte[] out = new byte[data.length];
            cfb(encrypt, iv).processBytes(data, 0, data.length, out, 0);
            return out;
        }

        private static byte[] reverse(byte[] b) {
            byte[] r = new byte[b.length];
            for (int i = 0; i < b.length; i++) {
                r[i] = b[b.length - 1 - i];
            }
            return r;
        }

        protected byte[] engineWrap(Key key) throws InvalidKeyException {
            byte[] cek = key.getEncoded();
            byte[] iv = new byte[8];
            new SecureRandom().nextBytes(iv);
            byte[] encCekMac = run(true, iv, org.bouncycastle.util.Arrays.concatenate(cek, mac(cek)));
            return run(true, IV0, reverse(org.bouncycastle.util.Arrays.concatenate(iv, encCekMac)));
        }

        protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
                throws InvalidKeyException {
            if (wrappedKey.length < 16) {
                throw new InvalidKeyException("Wrapped key too short");
            }
            byte[] ivEncCekMac = reverse(run(false, IV0, wrappedKey));
            byte[] cekMac = run(false, Arrays.copyOf(ivEncCekMac, 8), Arrays.copyOfRange(ivEncCekMac, 8, ivEncCekMac.length));
            byte[] cek = Arrays.copyOf(cekMac, cekMac.length - 4);
            if (!Arrays.equals(mac(cek), Arrays.copyOfRange(cekMac, cek.length, cekMac.length))) {
                throw new InvalidKeyException("Key wrap check value mismatch");
            }
            return new SecretKeySpec(cek, wrappedKeyAlgorithm);
        }
    }

    /**
     * AlgorithmParameters of the DSTU GOST 28147 CFB and key wrap: a GOST28147ParameterSpec,
     * encoded as SEQUENCE { iv OCTET STRING, dke OCTET STRING OPTIONAL } (the S-box packed), or
     * NULL when there is no IV.
     */
    public static final class GOST28147DSTUParams extends AlgorithmParametersSpi {

        private GOST28147ParameterSpec spec;

        protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
            if (!(paramSpec instanceof GOST28147ParameterSpec)) {
                throw new InvalidParameterSpecException("GOST28147ParameterSpec expected");
            }
            spec = (GOST28147ParameterSpec) paramSpec;
        }

        protected void engineInit(byte[] params) throws IOException {
            ASN1Primitive p = ASN1Primitive.fromByteArray(params);
            if (p instanceof ASN1Null) {
                spec = new GOST28147ParameterSpec(null, null);
                return;
            }
            ASN1Sequence s = ASN1Sequence.getInstance(p);
            spec = new GOST28147ParameterSpec(s.size() > 1 ? GOST28147Cipher.unpackSBox(
                    ASN1OctetString.getInstance(s.getObjectAt(1)).getOctets()) : null,
                    ASN1OctetString.getInstance(s.getObjectAt(0)).getOctets());
        }

        protected void engineInit(byte[] params, String format) throws IOException {
            engineInit(params);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
                throws InvalidParameterSpecException {
            if (!paramSpec.isAssignableFrom(GOST28147ParameterSpec.class)) {
                throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec);
            }
            return paramSpec.cast(spec);
        }

        protected byte[] engineGetEncoded() throws IOException {
            if (spec.getIV() == null) {
                return DERNull.INSTANCE.getEncoded();
            }
            return (spec.getSBox() == null ? new DERSequence(new DEROctetString(spec.getIV()))
                    : new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {new DEROctetString(spec.getIV()),
                        new DEROctetString(GOST28147Cipher.packSBox(spec.getSBox()))})).getEncoded();
        }

        protected byte[] engineGetEncoded(String format) throws IOException {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return "GOST 28147-89 parameters";
        }
    }
}
