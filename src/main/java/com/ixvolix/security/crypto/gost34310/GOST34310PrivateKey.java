package com.ixvolix.security.crypto.gost34310;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.gost.KeyFactorySpi;
import org.bouncycastle.jce.interfaces.GOST3410PrivateKey;

import com.ixvolix.asn1.ASN1Opaque;

/**
 * GOST 34.310 (GOST R 34.10-94) private key x.
 */
public class GOST34310PrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger x;
    private byte[] algorithmID;
    private byte[] encoded;

    /**
     * Reads a DER PKCS#8 PrivateKeyInfo with the algorithm 1.2.643.2.2.20.
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no GOST R 34.10-94 private key
     */
    public GOST34310PrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            GOST3410PrivateKey k = (GOST3410PrivateKey) new KeyFactorySpi().generatePrivate(info);
            x = k.getX();
            algorithmID = info.getPrivateKeyAlgorithm().getEncoded(ASN1Encoding.DER);
            this.encoded = k.getEncoded();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid GOST R 34.10-94 private key: " + e);
        }
    }

    public BigInteger getX() {
        return x;
    }

    /**
     * Returns the key's AlgorithmIdentifier (the algorithm OID with its parameter sets); its
     * getEncoded() is the DER.
     */
    public ASN1Opaque getParameters() {
        return new ASN1Opaque(algorithmID);
    }

    public String getAlgorithm() {
        return "GOST34310";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the DER PKCS#8 PrivateKeyInfo as Bouncy Castle writes it.
     */
    public byte[] getEncoded() {
        return encoded;
    }
}
