package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.math.BigInteger;

/**
 * <pre>
 * OriginatorPublicKey ::= SEQUENCE {
 *     algorithm AlgorithmIdentifier,
 *     publicKey BIT STRING }
 * </pre>
 */
public class OriginatorPublicKey extends ASN1Sequence {

    private AlgorithmIdentifier algorithm_;
    private ASN1BitString publicKey_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public OriginatorPublicKey() {
        this(new AlgorithmIdentifier(), new byte[0]);
    }

    /**
     * @param algorithm the key algorithm
     * @param publicKey the key as in a SubjectPublicKeyInfo (an EC point, a DER INTEGER y, ...)
     */
    public OriginatorPublicKey(AlgorithmIdentifier algorithm, byte[] publicKey) {
        super(2);
        algorithm_ = algorithm;
        add(algorithm_);
        publicKey_ = new ASN1BitString(publicKey, 0);
        add(publicKey_);
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm_;
    }

    /**
     * Returns the contents of the publicKey BIT STRING.
     */
    public byte[] getPublicKey() {
        return publicKey_.getBytes();
    }

    /**
     * Returns the Diffie-Hellman public value y, the DER INTEGER held in publicKey.
     */
    public BigInteger getBigIntegerPublicKey() {
        ASN1Integer y = new ASN1Integer();
        ASN1Tools.derDecode(getPublicKey(), y);
        return y.getBigInteger();
    }
}
