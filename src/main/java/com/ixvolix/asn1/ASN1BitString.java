package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * ASN.1 BIT STRING (universal tag 3): the bytes and the count of unused (pad) bits in the last
 * byte. Bit 0 is the most significant bit of the first byte. getValue() is getBits().
 */
public class ASN1BitString extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    protected byte[] value_ = new byte[0];
    private int pad_ = 0;

    public ASN1BitString() {
    }

    public ASN1BitString(byte[] b, int pad) {
        setBits(b, pad);
    }

    public ASN1BitString(boolean[] bits) {
        setBits(bits);
    }

    /**
     * Returns the first content bytes of a named bit list given as an int whose low byte is the
     * first content byte (bits 0 to 7) and whose next byte is the second (bits 8 to 15), as the
     * KeyUsage constants are; trailing zero bytes are left out.
     */
    protected static byte[] getBytes(int bits) {
        int n = 4;
        while (n > 0 && (bits >>> (8 * (n - 1))) == 0) {
            n--;
        }
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (bits >>> (8 * i));
        }
        return b;
    }

    /**
     * Returns the number of unused bits of getBytes(bits): the trailing zero bits of its last
     * byte.
     */
    protected static int getPadBits(int bits) {
        byte[] b = getBytes(bits);
        return b.length == 0 ? 0 : Integer.numberOfTrailingZeros(b[b.length - 1] & 0xFF);
    }

    public byte[] getBytes() {
        return value_;
    }

    public int getPadCount() {
        return pad_;
    }

    public void setBits(byte[] b, int pad) {
        value_ = b;
        pad_ = pad;
    }

    /**
     * Sets the bits; trailing false bits are left out, as DER requires for named bit lists.
     */
    public void setBits(boolean[] bits) {
        int n = bits.length;
        while (n > 0 && !bits[n - 1]) {
            n--;
        }
        value_ = new byte[(n + 7) / 8];
        for (int i = 0; i < n; i++) {
            if (bits[i]) {
                value_[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        pad_ = (8 - n % 8) % 8;
    }

    public boolean[] getBits() {
        boolean[] bits = new boolean[value_.length * 8 - pad_];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (value_[i / 8] & (0x80 >> (i % 8))) != 0;
        }
        return bits;
    }

    public Object getValue() {
        return getBits();
    }

    public int getTag() {
        return 3;
    }

    /**
     * Writes the pad count, then the bytes with the unused bits cleared.
     */
    public void encode(Encoder enc) throws ASN1Exception, IOException {
        if (pad_ < 0 || pad_ > 7 || value_.length == 0 && pad_ != 0) {
            throw new ASN1Exception("Bad BIT STRING pad count " + pad_);
        }
        byte[] b = new byte[value_.length + 1];
        b[0] = (byte) pad_;
        System.arraycopy(value_, 0, b, 1, value_.length);
        if (value_.length > 0) {
            b[value_.length] &= (byte) (0xFF << pad_);
        }
        enc.writeElement(this, UNIVERSAL, getTag(), false, b);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        byte[] b = dec.readContents(this, UNIVERSAL, getTag());
        int pad = b.length > 0 ? b[0] : -1;
        if (pad < 0 || pad > 7 || b.length == 1 && pad != 0
                || b.length > 1 && (b[b.length - 1] & ~(0xFF << pad) & 0xFF) != 0) {
            throw new ASN1Exception("Bad BIT STRING encoding");
        }
        byte[] v = new byte[b.length - 1];
        System.arraycopy(b, 1, v, 0, v.length);
        setBits(v, pad);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        boolean[] bits = getBits();
        for (int i = 0; i < bits.length; i++) {
            sb.append(bits[i] ? '1' : '0');
        }
        return sb.toString();
    }
}
