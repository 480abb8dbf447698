package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

/**
 * <pre>
 * OtherRecipientInfo ::= SEQUENCE {
 *     oriType OBJECT IDENTIFIER,
 *     oriValue ANY DEFINED BY oriType }
 * </pre>
 * Only decoded and encoded.
 */
public class OtherRecipientInfo extends ASN1Sequence {

    /**
     * Builds the empty template that decoding fills in place.
     */
    public OtherRecipientInfo() {
        super(2);
        add(new ASN1ObjectIdentifier());
        add(new ASN1OpenType());
    }

    /**
     * Decodes the DER encoding of an OtherRecipientInfo (as a SEQUENCE).
     */
    public OtherRecipientInfo(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }
}
