package com.ixvolix.security.crypto.ecdsa;

import java.math.BigInteger;

import org.bouncycastle.asn1.ua.DSTU4145NamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;

import com.ixvolix.asn1.ASN1ObjectIdentifier;

/**
 * Elliptic curve domain parameters together with the OID of the named curve they are, if any.
 * The name is found by comparing the parameters with the DSTU 4145 curves and with the named
 * curves (X9.62, SEC, NIST, Brainpool, ...) that Bouncy Castle knows.
 */
public class ECParameterSpec extends java.security.spec.ECParameterSpec {

    /**
     * Dotted OID of the named curve, or null.
     */
    private String namedCurve;

    /**
     * Copies the parameters and finds their named curve.
     *
     * @param spec the curve, generator, order and cofactor
     */
    public ECParameterSpec(java.security.spec.ECParameterSpec spec) {
        super(spec.getCurve(), spec.getGenerator(), spec.getOrder(), spec.getCofactor());
        if (spec instanceof ECParameterSpec) {
            namedCurve = ((ECParameterSpec) spec).namedCurve;
        } else {
            namedCurve = findNamedCurve(spec);
        }
    }

    /**
     * Returns the OID of the named curve (its toString() is the dotted form), or null when the
     * parameters are no named curve.
     */
    public ASN1ObjectIdentifier getNamedCurve() {
        return namedCurve == null ? null : new ASN1ObjectIdentifier(namedCurve);
    }

    private static String findNamedCurve(java.security.spec.ECParameterSpec spec) {
        org.bouncycastle.jce.spec.ECParameterSpec s = EC5Util.convertSpec(spec);
        org.bouncycastle.asn1.ASN1ObjectIdentifier[] oids = DSTU4145NamedCurves.getOIDs();
        for (int i = 0; i < oids.length; i++) {
            ECDomainParameters p = DSTU4145NamedCurves.getByOID(oids[i]);
            if (p.getN().equals(s.getN()) && p.getCurve().equals(s.getCurve())
                    && p.getG().equals(s.getG())) {
                return oids[i].getId();
            }
        }
        org.bouncycastle.asn1.ASN1ObjectIdentifier oid = ECUtil.getNamedCurveOid(s);
        return oid == null ? null : oid.getId();
    }

    /**
     * The spec as Bouncy Castle's key classes take it: an ECNamedCurveSpec named by the curve OID
     * when the curve is named, so that key encodings carry the OID.
     */
    java.security.spec.ECParameterSpec toNamedSpec() {
        if (namedCurve == null) {
            return this;
        }
        return new ECNamedCurveSpec(namedCurve, getCurve(), getGenerator(), getOrder(),
                BigInteger.valueOf(getCofactor()));
    }

    public boolean equals(Object o) {
        if (!(o instanceof ECParameterSpec)) {
            return false;
        }
        ECParameterSpec other = (ECParameterSpec) o;
        return getCurve().equals(other.getCurve()) && getGenerator().equals(other.getGenerator())
                && getOrder().equals(other.getOrder()) && getCofactor() == other.getCofactor();
    }

    public int hashCode() {
        return getCurve().hashCode() ^ getOrder().hashCode();
    }
}
