package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 SEQUENCE OF. Decoding replaces the elements by new instances of the element type (which
 * needs a public no-argument constructor), each decoded in turn; without an element type each
 * element is decoded generically.
 */
public class ASN1SequenceOf extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private Class type_;

    /**
     * @param type the class of the elements
     */
    public ASN1SequenceOf(Class type) {
        type_ = type;
    }

    /**
     * @param capacity the initial capacity; elements are decoded generically
     */
    public ASN1SequenceOf(int capacity) {
        super(capacity);
    }

    public Class getElementType() {
        return type_;
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int end = dec.readHeader(this, UNIVERSAL, getTag(), true);
        clear();
        while (dec.hasMore(end)) {
            add(decodeElement(dec, getElementType()));
        }
        dec.readEnd(end);
    }

    /**
     * Decodes the next element into a new instance of type, or generically if type is null.
     */
    static ASN1Type decodeElement(Decoder dec, Class type) throws ASN1Exception, IOException {
        if (type == null) {
            return ASN1OpenType.decodeAny(dec);
        }
        ASN1Type t;
        try {
            t = (ASN1Type) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ASN1Exception("Cannot create an element of type " + type.getName() + ": " + e);
        }
        t.decode(dec);
        t.setOptional(false);
        return t;
    }
}
