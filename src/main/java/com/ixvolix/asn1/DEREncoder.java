/*
 * Writes DER. writeElement emits identifier, length and contents, or only the contents for a value
 * that is not explicit. writeCollection encodes each present component separately, sorts the
 * encodings when asked and wraps them as one constructed universal element. encode runs a value
 * against a fresh encoder over a byte buffer, so this encoder's own stream is used only by the
 * write methods.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Encodes ASN.1 values in DER: definite lengths in their shortest form, SET components sorted by
 * their encodings.
 */
public class DEREncoder implements Encoder {

    private OutputStream out_;

    public DEREncoder(OutputStream out) {
        out_ = out;
    }

    public void writeElement(ASN1Type t, int tagClass, int tag, boolean constructed, byte[] contents)
            throws IOException {
        if (t.isExplicit()) {
            writeIdentifier(tagClass, tag, constructed);
            writeLength(contents.length);
        }
        out_.write(contents);
    }

    public void writeCollection(ASN1Type t, int tag, Collection components, boolean sort)
            throws ASN1Exception, IOException {
        ArrayList encodings = new ArrayList();
        for (Iterator i = components.iterator(); i.hasNext(); ) {
            ASN1Type c = (ASN1Type) i.next();
            // Optional components are the absent ones and are left out.
            if (!c.isOptional()) {
                encodings.add(encode(c));
            }
        }
        if (sort) {
            // Unsigned byte-wise comparison gives the DER order for SET contents; an encoding that
            // is a prefix of another sorts first.
            encodings.sort((a, b) -> Arrays.compareUnsigned((byte[]) a, (byte[]) b));
        }
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (Iterator i = encodings.iterator(); i.hasNext(); ) {
            contents.write((byte[]) i.next());
        }
        writeElement(t, ASN1Type.UNIVERSAL, tag, true, contents.toByteArray());
    }

    public byte[] encode(ASN1Type t) throws ASN1Exception, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        t.encode(new DEREncoder(bytes));
        return bytes.toByteArray();
    }

    private void writeIdentifier(int tagClass, int tag, boolean constructed) throws IOException {
        int first = tagClass | (constructed ? 0x20 : 0);
        // Tags 0 to 30 fit the low 5 bits; larger tags use 0x1F followed by base-128 groups. For
        // example, tag 200 writes 0x81 0x48, since 1 * 128 + 72 = 200.
        if (tag < 31) {
            out_.write(first | tag);
            return;
        }
        out_.write(first | 0x1F);
        int shift = 28;
        // shift drops to the highest nonzero group, so no leading zero group is written.
        while (shift > 0 && (tag >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out_.write(0x80 | ((tag >>> shift) & 0x7F));
        }
        out_.write(tag & 0x7F);
    }

    private void writeLength(int length) throws IOException {
        if (length < 128) {
            out_.write(length);
            return;
        }
        // n counts the octets needed: 300 = 0x012C gives n = 2 and writes 0x82 0x01 0x2C, since
        // write keeps only the low 8 bits of each shifted value.
        int n = 1;
        while ((length >>> (8 * n)) != 0 && n < 4) {
            n++;
        }
        out_.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--) {
            out_.write(length >>> (8 * i));
        }
    }

    public void close() throws IOException {
        out_.close();
    }
}
