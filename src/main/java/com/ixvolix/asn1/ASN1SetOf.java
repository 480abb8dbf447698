package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 SET OF: encoded with the elements sorted by their encodings (DER); the list keeps its own
 * order. Decoding replaces the elements by new instances of the element type, each decoded in
 * turn; without an element type each element is decoded generically.
 */
public class ASN1SetOf extends ASN1Set {

    private static final long serialVersionUID = 1L;

    private Class type_;

    /**
     * @param type the class of the elements (needs a public no-argument constructor)
     */
    public ASN1SetOf(Class type) {
        type_ = type;
    }

    public Class getElementType() {
        return type_;
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int end = dec.readHeader(this, UNIVERSAL, getTag(), true);
        clear();
        while (dec.hasMore(end)) {
            add(ASN1SequenceOf.decodeElement(dec, getElementType()));
        }
        dec.readEnd(end);
    }
}
