package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * PasswordRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 0
 *     keyDerivationAlgorithm [0] KeyDerivationAlgorithmIdentifier OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 * Only decoded and encoded.
 */
public class PasswordRecipientinfo extends ASN1Sequence {

    /**
     * Builds the empty template that decoding fills in place.
     */
    public PasswordRecipientinfo() {
        super(4);
        add(new ASN1Integer(0));
        add(new ASN1TaggedType(0, new AlgorithmIdentifier(), false, true));
        add(new AlgorithmIdentifier());
        add(new ASN1OctetString());
    }

    /**
     * Decodes the DER encoding of a PasswordRecipientInfo (as a SEQUENCE).
     */
    public PasswordRecipientinfo(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }
}
