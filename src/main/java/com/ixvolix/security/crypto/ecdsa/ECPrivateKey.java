package com.ixvolix.security.crypto.ecdsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.ECPrivateKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Type;

/**
 * ECDSA private key: the scalar S on an elliptic curve. It is a
 * java.security.interfaces.ECPrivateKey, so JCA signatures take it.
 */
public class ECPrivateKey implements java.security.interfaces.ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger s;
    private ECParameterSpec params;

    /**
     * Reads a DER PKCS#8 PrivateKeyInfo with the algorithm id-ecPublicKey.
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no EC private key
     */
    public ECPrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey)
                    new KeyFactorySpi.EC().generatePrivate(PrivateKeyInfo.getInstance(encoded));
            s = k.getS();
            params = new ECParameterSpec(k.getParams());
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid EC private key: " + e);
        }
    }

    public BigInteger getS() {
        return s;
    }

    public ECParameterSpec getParams() {
        return params;
    }

    /**
     * Returns the curve parameters as they go into an AlgorithmIdentifier: the DER X9.62
     * ECParameters (the named curve OID, or the explicit curve), held as an ASN1Opaque.
     */
    public ASN1Type getAlgParams() throws java.io.IOException {
        return new ASN1Opaque(PrivateKeyInfo.getInstance(getEncoded()).getPrivateKeyAlgorithm()
                .getParameters().toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }

    public String getAlgorithm() {
        return "ECDSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the DER PKCS#8 PrivateKeyInfo as Bouncy Castle writes it.
     */
    public byte[] getEncoded() {
        return new BCECPrivateKey("EC", new ECPrivateKeySpec(s, params.toNamedSpec()),
                BouncyCastleProvider.CONFIGURATION).getEncoded();
    }
}
