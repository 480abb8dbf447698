package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * KEKRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 4
 *     kekid KEKIdentifier,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 * Only decoded and encoded; the KEKIdentifier is kept as its elements.
 */
public class KEKRecipientInfo extends ASN1Sequence {

    /**
     * Builds the empty template that decoding fills in place.
     */
    public KEKRecipientInfo() {
        super(4);
        add(new ASN1Integer(4));
        add(new ASN1Sequence());
        add(new AlgorithmIdentifier());
        add(new ASN1OctetString());
    }

    /**
     * Decodes the DER encoding of a KEKRecipientInfo (as a SEQUENCE).
     */
    public KEKRecipientInfo(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }
}
