package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 SET (universal tag 17): a raw list of components.
 * <p>
 * Encoding writes the components that are not optional sorted by their encodings (DER). Decoding
 * matches each element to the first unfilled component whose tag fits, in any order; an element
 * no component fits or a missing required component raises ASN1Exception. A set with no
 * components decodes each element generically and adds it.
 */
public class ASN1Set extends ASN1Collection {

    private static final long serialVersionUID = 1L;

    public ASN1Set() {
        super();
    }

    /**
     * @param capacity the initial capacity
     */
    public ASN1Set(int capacity) {
        super(capacity);
    }

    public int getTag() {
        return 17;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        enc.writeCollection(this, getTag(), this, true);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        int end = dec.readHeader(this, UNIVERSAL, getTag(), true);
        if (isEmpty()) {
            while (dec.hasMore(end)) {
                add(ASN1OpenType.decodeAny(dec));
            }
        } else {
            boolean[] read = new boolean[size()];
            while (dec.hasMore(end)) {
                int tagClass = dec.peekTagClass();
                int tag = dec.peekTag();
                int i = 0;
                while (i < size() && (read[i] || !((ASN1Type) get(i)).isType(tagClass, tag))) {
                    i++;
                }
                if (i == size()) {
                    throw new ASN1Exception("Unexpected element with tag " + tag + " in SET");
                }
                ASN1Type c = (ASN1Type) get(i);
                c.decode(dec);
                c.setOptional(false);
                read[i] = true;
            }
            for (int i = 0; i < size(); i++) {
                if (!read[i] && !((ASN1Type) get(i)).isOptional()) {
                    throw new ASN1Exception("Missing component " + i + " of " + getClass().getName());
                }
            }
        }
        dec.readEnd(end);
    }
}
