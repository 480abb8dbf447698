package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.security.PublicKey;

/**
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *      algorithm         AlgorithmIdentifier,
 *      subjectPublicKey  BIT STRING }
 * </pre>
 */
public class SubjectPublicKeyInfo extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private AlgorithmIdentifier algorithm_;
    private ASN1BitString key_;

    /**
     * Builds an empty key info, the template to decode into.
     */
    public SubjectPublicKeyInfo() {
        super(2);
        algorithm_ = new AlgorithmIdentifier();
        add(algorithm_);
        key_ = new ASN1BitString();
        add(key_);
    }

    /**
     * Decodes the X.509 encoding of a JCA public key.
     */
    public SubjectPublicKeyInfo(PublicKey key) {
        this();
        ASN1Tools.derDecode(key.getEncoded(), this);
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algorithm_;
    }

    /**
     * Returns the contents of the subjectPublicKey BIT STRING, without its unused-bits octet.
     */
    public byte[] getRawKey() {
        return key_.getBytes();
    }
}
