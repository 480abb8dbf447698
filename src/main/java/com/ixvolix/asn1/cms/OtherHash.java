package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.util.Hex;

import java.util.Arrays;

/**
 * A hash value in CAdES references (RFC 5126).
 *
 * <pre>
 * OtherHash ::= CHOICE {
 *     sha1Hash   OtherHashValue,        -- SHA-1 hash of the object
 *     otherHash  OtherHashAlgAndValue }
 * OtherHashValue ::= OCTET STRING
 * OtherHashAlgAndValue ::= SEQUENCE {
 *     hashAlgorithm  AlgorithmIdentifier,
 *     hashValue      OtherHashValue }
 * </pre>
 * Two values are equal when their algorithms and hash values are.
 */
public class OtherHash extends ASN1Choice {

    /**
     * Builds the template with both alternatives, to decode into.
     */
    public OtherHash() {
        super(2);
        addType(new ASN1OctetString());
        addType(algAndValue(new AlgorithmIdentifier(), new byte[0]));
    }

    /**
     * The sha1Hash form.
     */
    public OtherHash(byte[] sha1Hash) {
        setInnerType(new ASN1OctetString(sha1Hash));
    }

    /**
     * The otherHash form.
     */
    public OtherHash(AlgorithmIdentifier hashAlgorithm, byte[] hashValue) {
        setInnerType(algAndValue(hashAlgorithm, hashValue));
    }

    private static ASN1Sequence algAndValue(AlgorithmIdentifier hashAlgorithm, byte[] hashValue) {
        ASN1Sequence seq = new ASN1Sequence(2);
        seq.add(hashAlgorithm);
        seq.add(new ASN1OctetString(hashValue));
        return seq;
    }

    /**
     * Returns the hash algorithm, or null for the sha1Hash form (SHA-1).
     */
    public AlgorithmIdentifier getHashAlgorithm() {
        ASN1Type t = getInnerType();
        return (t instanceof ASN1Sequence) ? (AlgorithmIdentifier) ((ASN1Sequence) t).get(0) : null;
    }

    public byte[] getHashValue() {
        ASN1Type t = getInnerType();
        if (t instanceof ASN1Sequence)
            t = (ASN1Type) ((ASN1Sequence) t).get(1);
        return ((ASN1OctetString) t).getByteArray();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof OtherHash))
            return false;
        OtherHash o = (OtherHash) obj;
        return String.valueOf(getHashAlgorithm()).equals(String.valueOf(o.getHashAlgorithm()))
                && Arrays.equals(getHashValue(), o.getHashValue());
    }

    public int hashCode() {
        return String.valueOf(getHashAlgorithm()).hashCode() ^ Arrays.hashCode(getHashValue());
    }

    public String toString() {
        AlgorithmIdentifier alg = getHashAlgorithm();
        return "\nOtherHash [\n  hashAlgorithm: " + (alg == null ? "SHA-1" : alg.getAlgorithmName())
                + "\n  hashValue    : " + Hex.encodeWithSpace(getHashValue()) + "\n]";
    }
}
