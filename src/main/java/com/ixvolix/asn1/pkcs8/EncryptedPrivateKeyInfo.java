package com.ixvolix.asn1.pkcs8;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *      encryptionAlgorithm  AlgorithmIdentifier,
 *      encryptedData        OCTET STRING }
 * </pre>
 */
public class EncryptedPrivateKeyInfo extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty key info, the template to decode into.
     */
    public EncryptedPrivateKeyInfo() {
        super(2);
        add(new AlgorithmIdentifier());
        add(new ASN1OctetString());
    }
}
