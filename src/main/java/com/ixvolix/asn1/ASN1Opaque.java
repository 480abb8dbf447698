package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * A complete pre-encoded DER element (identifier, length and contents), written unchanged and
 * filled with the whole next element on decoding. getValue() and getEncoded() return the bytes.
 * getTag() is the tag number of the element.
 */
public class ASN1Opaque extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private byte[] encoded_ = new byte[0];

    public ASN1Opaque() {
    }

    /**
     * @param encoded a complete DER element
     */
    public ASN1Opaque(byte[] encoded) {
        encoded_ = encoded;
    }

    public byte[] getEncoded() {
        return encoded_;
    }

    public Object getValue() {
        return encoded_;
    }

    public int getTag() {
        if (encoded_.length == 0) {
            return -1;
        }
        int tag = encoded_[0] & 0x1F;
        if (tag == 0x1F) {
            tag = 0;
            for (int i = 1; i < encoded_.length; i++) {
                tag = (tag << 7) | (encoded_[i] & 0x7F);
                if ((encoded_[i] & 0x80) == 0) {
                    break;
                }
            }
        }
        return tag;
    }

    /** Any element fits. */
    public boolean isType(int tagClass, int tag) {
        return true;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        ASN1Opaque raw = new ASN1Opaque();
        raw.setExplicit(false);
        enc.writeElement(raw, UNIVERSAL, 0, false, encoded_);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        encoded_ = dec.readTLV(this);
    }
}
