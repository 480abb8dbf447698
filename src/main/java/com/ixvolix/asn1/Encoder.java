package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.Collection;

/**
 * Writes ASN.1 values. A type's encode(Encoder) calls these methods; a constructed type encodes
 * its components through their own encode methods.
 */
public interface Encoder {

    /**
     * Writes one element: the identifier and length octets, left out when the type is not
     * explicit, then the contents octets.
     */
    void writeElement(ASN1Type t, int tagClass, int tag, boolean constructed, byte[] contents)
            throws IOException;

    /**
     * Writes a constructed universal element (SEQUENCE or SET) whose contents are the encodings
     * of the components that are not optional, sorted by their encodings when sort is true.
     */
    void writeCollection(ASN1Type t, int tag, Collection components, boolean sort)
            throws ASN1Exception, IOException;

    /**
     * Encodes one value by the same rules and returns its bytes (only its contents when it is not
     * explicit).
     */
    byte[] encode(ASN1Type t) throws ASN1Exception, IOException;

    void close() throws IOException;
}
