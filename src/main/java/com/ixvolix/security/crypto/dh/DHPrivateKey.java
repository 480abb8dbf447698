package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x9.DomainParameters;

/**
 * Diffie-Hellman private key: the exponent x with its domain parameters.
 */
public class DHPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger x;
    private DHParameterSpec params;
    private byte[] encoded;

    /**
     * Reads a DER PKCS#8 PrivateKeyInfo with the algorithm dhKeyAgreement (PKCS#3 parameters p,
     * g) or dhpublicnumber (X9.42 parameters p, g, q).
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no Diffie-Hellman private key
     */
    public DHPrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            x = ASN1Integer.getInstance(info.parsePrivateKey()).getValue();
            if (info.getPrivateKeyAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.dhKeyAgreement)) {
                DHParameter p = DHParameter.getInstance(info.getPrivateKeyAlgorithm().getParameters());
                params = new DHParameterSpec(p.getP(), p.getG(), null);
            } else {
                DomainParameters p = DomainParameters.getInstance(info.getPrivateKeyAlgorithm().getParameters());
                params = new DHParameterSpec(p.getP(), p.getG(), p.getQ());
            }
            this.encoded = encoded.clone();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid Diffie-Hellman private key: " + e);
        }
    }

    /**
     * @param x      the private exponent
     * @param params the domain parameters
     */
    public DHPrivateKey(BigInteger x, DHParameterSpec params) {
        this.x = x;
        this.params = params;
    }

    public BigInteger getX() {
        return x;
    }

    public DHParameterSpec getParameters() {
        return params;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return encoded == null ? null : "PKCS#8";
    }

    /**
     * Returns the PKCS#8 encoding the key was read from, or null for a key built from x.
     */
    public byte[] getEncoded() {
        return encoded == null ? null : encoded.clone();
    }
}
