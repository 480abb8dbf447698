package com.ixvolix.security.crypto.dstu4145;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ua.DSTU4145Params;
import org.bouncycastle.asn1.ua.DSTU4145PointEncoder;
import org.bouncycastle.asn1.ua.UAObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

import com.ixvolix.security.crypto.params.ParametersWithSBox;

/**
 * DSTU 4145 public key: a point on a named curve in polynomial basis, with its S-box. It is a
 * java.security.interfaces.ECPublicKey (the curve as ECFieldF2m), so Bouncy Castle's DSTU 4145
 * signatures take it.
 */
public class DSTU4145PublicKey implements java.security.interfaces.ECPublicKey {

    private static final long serialVersionUID = 1L;

    private ECPoint value;
    private ParametersWithSBox parameters;

    /**
     * Reads the point from the contents of the subjectPublicKey BIT STRING: a DER OCTET STRING
     * holding the DSTU 4145 compressed point, big-endian, as Bouncy Castle writes it.
     *
     * @param parameters the named curve and S-box
     * @param encoded    the encoded point
     * @throws InvalidKeyException if the bytes are no point of the curve
     */
    public DSTU4145PublicKey(ParametersWithSBox parameters, byte[] encoded) throws InvalidKeyException {
        this.parameters = parameters;
        try {
            this.value = EC5Util.convertPoint(DSTU4145PointEncoder.decodePoint(
                    EC5Util.convertCurve(getParams().getCurve()),
                    ASN1OctetString.getInstance(encoded).getOctets()));
        } catch (RuntimeException e) {
            throw new InvalidKeyException("Invalid DSTU 4145 point: " + e.getMessage());
        }
    }

    /**
     * @param value      the public point
     * @param parameters the named curve and S-box
     */
    public DSTU4145PublicKey(ECPoint value, ParametersWithSBox parameters) {
        this.value = value;
        this.parameters = parameters;
    }

    /**
     * Returns the ParametersWithSBox.
     */
    public AlgorithmParameterSpec getParameterSpec() {
        return parameters;
    }

    /**
     * Returns the public point.
     */
    public ECPoint getValue() {
        return value;
    }

    public ECPoint getW() {
        return value;
    }

    public ECParameterSpec getParams() {
        return (ECParameterSpec) parameters.getParams();
    }

    /**
     * Returns "DSTU4145PB", DSTU 4145 in polynomial basis.
     */
    public String getAlgorithm() {
        return "DSTU4145PB";
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the DER SubjectPublicKeyInfo as Bouncy Castle writes it: the algorithm
     * 1.2.804.2.1.1.1.1.3.1.1.1.1 with DSTU4145Params (the curve OID, and the DKE when the S-box
     * is not the default one) and the compressed point in an OCTET STRING.
     */
    public byte[] getEncoded() {
        com.ixvolix.security.crypto.ecdsa.ECParameterSpec s =
                (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) parameters.getParams();
        org.bouncycastle.asn1.ASN1ObjectIdentifier curve =
                new org.bouncycastle.asn1.ASN1ObjectIdentifier(s.getNamedCurve().toString());
        byte[] dke = parameters.getSBoxPacked();
        DSTU4145Params p = Arrays.equals(dke, DSTU4145Params.getDefaultDKE())
                ? new DSTU4145Params(curve) : new DSTU4145Params(curve, dke);
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(UAObjectIdentifiers.dstu4145be, p),
                    new DEROctetString(DSTU4145PointEncoder.encodePoint(EC5Util.convertPoint(s, value))))
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
