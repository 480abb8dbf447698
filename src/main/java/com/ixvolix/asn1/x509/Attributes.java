package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1Tools;

/**
 * <pre>
 * Attributes ::= SET OF Attribute
 * </pre>
 */
public class Attributes extends ASN1SetOf {

    private static final long serialVersionUID = 1L;

    public Attributes() {
        super(Attribute.class);
    }

    /**
     * Decodes the DER encoding of a SET OF Attribute.
     */
    public Attributes(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }
}
