package com.ixvolix.asn1.pkcs8;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attributes;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * <pre>
 * PrivateKeyInfo ::= SEQUENCE {
 *      version              INTEGER,
 *      privateKeyAlgorithm  AlgorithmIdentifier,
 *      privateKey           OCTET STRING,
 *      attributes           [0] IMPLICIT Attributes OPTIONAL }
 * </pre>
 */
public class PrivateKeyInfo extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private AlgorithmIdentifier algorithm_;
    private ASN1OctetString privateKey_;

    /**
     * Builds an empty key info, the template to decode into.
     */
    public PrivateKeyInfo() {
        this(new AlgorithmIdentifier(), new byte[0]);
    }

    /**
     * Builds a key info of version 0 from an algorithm and the encoded private key.
     */
    public PrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] privateKey) {
        super(4);
        add(new ASN1Integer(0));
        algorithm_ = algorithm;
        add(algorithm_);
        privateKey_ = new ASN1OctetString(privateKey);
        add(privateKey_);
        add(new ASN1TaggedType(0, new Attributes(), false, true));
    }

    /**
     * Builds a key info from an algorithm and the private key as an ASN.1 type, which is
     * DER-encoded into the privateKey OCTET STRING.
     */
    public PrivateKeyInfo(AlgorithmIdentifier algorithm, ASN1Type privateKey) throws ASN1Exception {
        this(algorithm, ASN1Tools.derEncode(privateKey));
    }

    /**
     * Takes the PKCS#8 encoding of a JCA private key.
     */
    public PrivateKeyInfo(PrivateKey key) throws InvalidKeyException {
        this();
        if (!"PKCS#8".equals(key.getFormat()))
            throw new InvalidKeyException("Not a PKCS#8 key: " + key.getFormat());
        ASN1Tools.derDecode(key.getEncoded(), this);
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algorithm_;
    }

    /**
     * Makes a JCA private key of this key info through the first provider's KeyFactory for the
     * algorithm's JCA name (its OID when JCA has no name for it).
     */
    public PrivateKey getPrivateKey() throws NoSuchAlgorithmException {
        String name = algorithm_.getAlgorithmName();
        KeyFactory factory = KeyFactory.getInstance(name != null ? name : algorithm_.getAlgorithmOID().toString());
        try {
            return factory.generatePrivate(new PKCS8EncodedKeySpec(ASN1Tools.derEncode(this)));
        } catch (Exception e) {
            throw new NoSuchAlgorithmException("Cannot make the private key: " + e.getMessage(), e);
        }
    }

    public String toString() {
        return "PrivateKeyInfo {\n  " + algorithm_;
    }
}
