package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * The common root of every ASN.1 value.
 * <p>
 * A value is a mutable template: a class builds its components first and decoding fills those
 * same objects. The optional flag means "absent": the encoder leaves out a component marked
 * optional, and the decoder clears the flag on every component it reads. The explicit flag is true
 * by default; false means the value writes (and reads) only its contents, without its own tag and
 * length, as done for implicit tagging inside an {@link ASN1TaggedType}.
 */
public interface ASN1Type {

    /** Tag class bits of the identifier octet. */
    int UNIVERSAL = 0x00;
    int APPLICATION = 0x40;
    int CONTEXT = 0x80;
    int PRIVATE = 0xC0;

    /**
     * Returns the tag number: the universal tag for the universal types (16 for SEQUENCE, 4 for
     * OCTET STRING), the context tag number for an ASN1TaggedType, the selected or decoded value's
     * tag for ASN1Choice and ASN1OpenType.
     */
    int getTag();

    /**
     * Tells whether an element with this tag class and tag number can be decoded into this type.
     */
    boolean isType(int tagClass, int tag);

    /**
     * Returns the value held (a Java object, for a CHOICE or tagged value the inner value, for
     * SEQUENCE and SET a plain list of the components).
     */
    Object getValue();

    boolean isOptional();

    void setOptional(boolean optional);

    boolean isExplicit();

    void setExplicit(boolean explicit);

    void encode(Encoder enc) throws ASN1Exception, IOException;

    void decode(Decoder dec) throws ASN1Exception, IOException;
}
