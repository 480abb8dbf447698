package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.Attributes;

/**
 * The SafeBag of PKCS #12:
 * <pre>
 * SafeBag ::= SEQUENCE {
 *      bagId          OBJECT IDENTIFIER,
 *      bagValue       [0] EXPLICIT ANY DEFINED BY bagId,
 *      bagAttributes  SET OF PKCS12Attribute OPTIONAL }
 * </pre>
 */
public class SafeBag extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty bag, the template to decode into.
     */
    public SafeBag() {
        super(3);
        add(new ASN1ObjectIdentifier());
        add(new ASN1TaggedType(0, new ASN1OpenType(), true));
        Attributes attributes = new Attributes();
        attributes.setOptional(true);
        add(attributes);
    }
}
