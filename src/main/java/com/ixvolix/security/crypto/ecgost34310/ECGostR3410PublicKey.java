package com.ixvolix.security.crypto.ecgost34310;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.ECPoint;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * GOST R 34.10-2001 public key: the point Q on a GOST curve. It is a
 * java.security.interfaces.ECPublicKey.
 */
public class ECGostR3410PublicKey implements java.security.interfaces.ECPublicKey {

    private static final long serialVersionUID = 1L;

    private ECPoint q;
    private ECGostR3410ParameterSpec params;

    /**
     * Reads the point from the contents of the subjectPublicKey BIT STRING: a DER OCTET STRING
     * holding X then Y, each little-endian.
     *
     * @param encoded the encoded point
     * @param params  the curve and parameter sets
     * @throws InvalidKeyException if the bytes are no point
     */
    public ECGostR3410PublicKey(byte[] encoded, ECGostR3410ParameterSpec params)
            throws InvalidKeyException {
        try {
            byte[] k = ASN1OctetString.getInstance(encoded).getOctets();
            int n = k.length / 2;
            this.q = new ECPoint(new BigInteger(1, Arrays.reverse(Arrays.copyOfRange(k, 0, n))),
                    new BigInteger(1, Arrays.reverse(Arrays.copyOfRange(k, n, 2 * n))));
        } catch (RuntimeException e) {
            throw new InvalidKeyException("Invalid GOST R 34.10-2001 point: " + e.getMessage());
        }
        this.params = params;
    }

    /**
     * @param q      the public point
     * @param params the curve and parameter sets
     */
    public ECGostR3410PublicKey(ECPoint q, ECGostR3410ParameterSpec params) {
        this.q = q;
        this.params = params;
    }

    /**
     * Returns the public point.
     */
    public ECPoint getQ() {
        return q;
    }

    public ECPoint getW() {
        return q;
    }

    public ECGostR3410ParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "ECGostR3410";
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the DER SubjectPublicKeyInfo: the algorithm 1.2.643.2.2.19 with the parameter sets,
     * and X then Y, each little-endian, in an OCTET STRING.
     */
    public byte[] getEncoded() {
        int n = (params.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] k = Arrays.concatenate(Arrays.reverse(BigIntegers.asUnsignedByteArray(n, q.getAffineX())),
                Arrays.reverse(BigIntegers.asUnsignedByteArray(n, q.getAffineY())));
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3410_2001,
                    new GOST3410PublicKeyAlgParameters(oid(params.publicKeyParamSet),
                            oid(params.digestParamSet), oid(params.encryptionParamSet))),
                    new DEROctetString(k)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    private static ASN1ObjectIdentifier oid(String oid) {
        return oid == null ? null : new ASN1ObjectIdentifier(oid);
    }
}
