package com.ixvolix.security.crypto.params;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldF2m;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import org.bouncycastle.asn1.ua.DSTU4145NamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;

/**
 * DSTU 4145 parameters: a named curve, given by its OID (1.2.804.2.1.1.1.1.3.1.1.2.N, the
 * curves Bouncy Castle ships), and the GOST 28147 S-box (DKE) used with it.
 */
public class ParametersWithSBox implements AlgorithmParameterSpec {

    private String curveOID;
    private byte[] sBoxPacked;
    private ECParameterSpec params;

    /**
     * @param curveOID the named curve OID, dotted
     * @param sBox     the S-box
     * @param packed   true if sBox is packed (64 bytes), false if unpacked (128 bytes)
     * @throws IllegalArgumentException if the curve is not a known DSTU 4145 curve
     */
    public ParametersWithSBox(String curveOID, byte[] sBox, boolean packed) {
        ECDomainParameters dp = DSTU4145NamedCurves.getByOID(
                new org.bouncycastle.asn1.ASN1ObjectIdentifier(curveOID));
        if (dp == null) {
            throw new IllegalArgumentException("Unknown DSTU 4145 curve: " + curveOID);
        }
        this.curveOID = curveOID;
        this.sBoxPacked = packed ? sBox : GOST28147Cipher.packSBox(sBox);

        java.security.spec.ECParameterSpec s = EC5Util.convertToSpec(dp);
        EllipticCurve c = s.getCurve();
        ECFieldF2m f = (ECFieldF2m) c.getField();
        DSTUCurve curve = new DSTUCurve(new DSTUField(f.getM(), f.getMidTermsOfReductionPolynomial()),
                c.getA(), c.getB());
        params = new ECParameterSpec(new java.security.spec.ECParameterSpec(curve,
                s.getGenerator(), s.getOrder(), s.getCofactor()));
    }

    /**
     * Returns the curve as a java.security.spec.ECParameterSpec (an ecdsa.ECParameterSpec over a
     * DSTUCurve, whose getNamedCurve() is the curve OID).
     */
    public AlgorithmParameterSpec getParams() {
        return params;
    }

    /**
     * Returns the S-box unpacked (128 bytes).
     */
    public byte[] getSBox() {
        return GOST28147Cipher.unpackSBox(sBoxPacked);
    }

    /**
     * Returns the S-box packed (64 bytes, the DKE form).
     */
    public byte[] getSBoxPacked() {
        return sBoxPacked;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ParametersWithSBox)) {
            return false;
        }
        ParametersWithSBox other = (ParametersWithSBox) o;
        return curveOID.equals(other.curveOID) && Arrays.equals(sBoxPacked, other.sBoxPacked);
    }

    public int hashCode() {
        return curveOID.hashCode() ^ Arrays.hashCode(sBoxPacked);
    }
}
