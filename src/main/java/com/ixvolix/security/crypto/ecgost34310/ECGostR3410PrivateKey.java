package com.ixvolix.security.crypto.ecgost34310;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ecgost.KeyFactorySpi;

import com.ixvolix.asn1.ASN1Opaque;

/**
 * GOST R 34.10-2001 private key: the scalar S on a GOST curve. It is a
 * java.security.interfaces.ECPrivateKey.
 */
public class ECGostR3410PrivateKey implements java.security.interfaces.ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger s;
    private ECGostR3410ParameterSpec params;
    private byte[] algorithmID;
    private byte[] encoded;

    /**
     * Reads a DER PKCS#8 PrivateKeyInfo with the algorithm 1.2.643.2.2.19.
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no GOST R 34.10-2001 private key
     */
    public ECGostR3410PrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            java.security.interfaces.ECPrivateKey k =
                    (java.security.interfaces.ECPrivateKey) new KeyFactorySpi().generatePrivate(info);
            GOST3410PublicKeyAlgParameters p = GOST3410PublicKeyAlgParameters.getInstance(
                    info.getPrivateKeyAlgorithm().getParameters());
            s = k.getS();
            params = new ECGostR3410ParameterSpec(p.getPublicKeyParamSet().getId(),
                    id(p.getDigestParamSet()), id(p.getEncryptionParamSet()));
            algorithmID = info.getPrivateKeyAlgorithm().getEncoded(ASN1Encoding.DER);
            this.encoded = k.getEncoded();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid GOST R 34.10-2001 private key: " + e);
        }
    }

    private static String id(ASN1ObjectIdentifier oid) {
        return oid == null ? null : oid.getId();
    }

    public BigInteger getS() {
        return s;
    }

    public ECGostR3410ParameterSpec getParams() {
        return params;
    }

    /**
     * Returns the key's AlgorithmIdentifier (the algorithm OID with its parameter sets); its
     * getEncoded() is the DER.
     */
    public ASN1Opaque getParameters() {
        return new ASN1Opaque(algorithmID);
    }

    public String getAlgorithm() {
        return "ECGostR3410";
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
