/*
 * Keeps an OBJECT IDENTIFIER as an int array of arcs, built from the dotted form, a copied array
 * or a decoded element. Encoding folds the first two arcs into one number, first times 40 plus
 * second, and writes each number in base 128 with the high bit set on every byte but its last;
 * decoding reverses this and splits the first number again. getOID and clone hand out copies, so
 * callers can't change the held arcs.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 OBJECT IDENTIFIER (universal tag 6). Equality, hash code and order follow the arcs;
 * toString() and getValue() give the dotted form.
 */
public class ASN1ObjectIdentifier extends ASN1AbstractType implements Cloneable, Comparable {

    private static final long serialVersionUID = 1L;

    private int[] arcs_ = new int[0];

    public ASN1ObjectIdentifier() {
    }

    /**
     * @param oid the dotted form, such as "1.2.840.113549.1.7.1"
     * @throws NumberFormatException if oid is not a dotted list of numbers
     */
    public ASN1ObjectIdentifier(String oid) {
        // An empty part, as in "1..2", makes parseInt throw.
        String[] parts = oid.trim().split("\\.");
        arcs_ = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            arcs_[i] = Integer.parseInt(parts[i]);
        }
    }

    public ASN1ObjectIdentifier(int[] arcs) {
        arcs_ = arcs.clone();
    }

    /**
     * Returns a copy of the arcs.
     */
    public int[] getOID() {
        return arcs_.clone();
    }

    public Object getValue() {
        return toString();
    }

    public int getTag() {
        return 6;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        if (arcs_.length < 2) {
            throw new ASN1Exception("OBJECT IDENTIFIER needs at least two arcs");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For 1.2.840 this gives 1*40+2 = 42, the single byte 0x2A; computing in long keeps a
        // large second arc from overflowing.
        writeArc(out, arcs_[0] * 40L + arcs_[1]);
        for (int i = 2; i < arcs_.length; i++) {
            writeArc(out, arcs_[i]);
        }
        enc.writeElement(this, UNIVERSAL, getTag(), false, out.toByteArray());
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        // Starts at the top 7-bit group of a long (shifts 63, 56, ..., 0) and skips zero groups,
        // so 840 (0x348) is written 0x86 0x48.
        int shift = 63;
        while (shift > 0 && (arc >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (0x80 | ((arc >>> shift) & 0x7F)));
        }
        out.write((int) (arc & 0x7F));
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        byte[] b = dec.readContents(this, UNIVERSAL, getTag());
        // The last byte must end an arc, with its high bit clear.
        if (b.length == 0 || (b[b.length - 1] & 0x80) != 0) {
            throw new ASN1Exception("Bad OBJECT IDENTIFIER encoding");
        }
        // Each arc takes at least one byte and the first number yields two arcs, so b.length+1
        // slots always suffice.
        int[] arcs = new int[b.length + 1];
        int n = 0;
        long arc = 0;
        for (int i = 0; i < b.length; i++) {
            // A group opening with 0x80 would be a leading zero group.
            if (arc == 0 && b[i] == (byte) 0x80) {
                throw new ASN1Exception("OBJECT IDENTIFIER arc not in its shortest form");
            }
            arc = (arc << 7) | (b[i] & 0x7F);
            // The bound lets the first number reach MAX_VALUE+80, so its second arc still fits in
            // an int after subtracting 80.
            if (arc > Integer.MAX_VALUE + 80L) {
                throw new ASN1Exception("OBJECT IDENTIFIER arc too large");
            }
            if ((b[i] & 0x80) == 0) {
                if (n == 0) {
                    // Below 80 the number splits by 40, so 42 gives 1.2; from 80 up the first arc
                    // is 2 and the rest is the second, so 100 gives 2.20.
                    int first = arc < 80 ? (int) (arc / 40) : 2;
                    arcs[n++] = first;
                    arcs[n++] = (int) (arc - first * 40L);
                } else if (arc > Integer.MAX_VALUE) {
                    throw new ASN1Exception("OBJECT IDENTIFIER arc too large");
                } else {
                    arcs[n++] = (int) arc;
                }
                arc = 0;
            }
        }
        arcs_ = Arrays.copyOf(arcs, n);
    }

    public boolean equals(Object o) {
        return o instanceof ASN1ObjectIdentifier && Arrays.equals(arcs_, ((ASN1ObjectIdentifier) o).arcs_);
    }

    public int hashCode() {
        return Arrays.hashCode(arcs_);
    }

    /**
     * Orders by arcs, a prefix first; 0 means equal.
     */
    public int compareTo(Object o) {
        // A prefix sorts first: 1.2 comes before 1.2.840.
        return Arrays.compare(arcs_, ((ASN1ObjectIdentifier) o).arcs_);
    }

    public Object clone() {
        try {
            ASN1ObjectIdentifier c = (ASN1ObjectIdentifier) super.clone();
            c.arcs_ = arcs_.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arcs_.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(arcs_[i]);
        }
        return sb.toString();
    }
}
