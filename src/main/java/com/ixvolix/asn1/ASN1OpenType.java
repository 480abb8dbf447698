package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * An ASN.1 open type: decodes any element and getInnerType() returns what was decoded.
 * <ul>
 * <li>a universal type becomes its class here: ASN1Boolean, ASN1Integer, ASN1BitString,
 * ASN1OctetString, ASN1Null, ASN1ObjectIdentifier, ASN1Enumerated, ASN1UTF8String, ASN1Sequence,
 * ASN1Set, ASN1PrintableString, ASN1IA5String, ASN1UTCTime, ASN1GeneralizedTime,
 * ASN1VisibleString, ASN1BMPString; a SEQUENCE or SET holds its elements, decoded the same way;
 * any other universal type becomes an ASN1Opaque;</li>
 * <li>a context tag [n] becomes an ASN1TaggedType with getTag() n, implicit, whose inner type is
 * an ASN1OctetString holding the raw contents octets (re-encoding gives the same bytes);</li>
 * <li>an application or private tag becomes an ASN1Opaque.</li>
 * </ul>
 * Encoding writes the inner type. equals and hashCode follow the inner type.
 */
public class ASN1OpenType extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private ASN1Type inner_;

    public ASN1OpenType() {
    }

    public ASN1Type getInnerType() {
        return inner_;
    }

    /** Returns the decoded value. */
    public Object getValue() {
        return inner_;
    }

    /** Returns the tag of the decoded value, or -1 before decoding. */
    public int getTag() {
        return inner_ == null ? -1 : inner_.getTag();
    }

    /** Any element fits. */
    public boolean isType(int tagClass, int tag) {
        return true;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        if (inner_ == null) {
            throw new ASN1Exception("Open type without a value");
        }
        inner_.encode(enc);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        inner_ = decodeAny(dec);
        setOptional(false);
    }

    /**
     * Decodes the next element generically.
     */
    static ASN1Type decodeAny(Decoder dec) throws ASN1Exception, IOException {
        int tagClass = dec.peekTagClass();
        int tag = dec.peekTag();
        ASN1Type t = new ASN1Opaque();
        if (tagClass == CONTEXT) {
            t = ASN1TaggedType.raw(tag, dec.peekConstructed());
        } else if (tagClass == UNIVERSAL) {
            switch (tag) {
                case 1: t = new ASN1Boolean(); break;
                case 2: t = new ASN1Integer(); break;
                case 3: t = new ASN1BitString(); break;
                case 4: t = new ASN1OctetString(); break;
                case 5: t = new ASN1Null(); break;
                case 6: t = new ASN1ObjectIdentifier(); break;
                case 10: t = new ASN1Enumerated(); break;
                case 12: t = new ASN1UTF8String(); break;
                case 16: t = new ASN1Sequence(); break;
                case 17: t = new ASN1Set(); break;
                case 19: t = new ASN1PrintableString(); break;
                case 22: t = new ASN1IA5String(); break;
                case 23: t = new ASN1UTCTime(); break;
                case 24: t = new ASN1GeneralizedTime(); break;
                case 26: t = new ASN1VisibleString(); break;
                case 30: t = new ASN1BMPString(); break;
                default: break;
            }
        }
        t.decode(dec);
        return t;
    }

    public boolean equals(Object o) {
        return o instanceof ASN1OpenType && java.util.Objects.equals(inner_, ((ASN1OpenType) o).inner_);
    }

    public int hashCode() {
        return inner_ == null ? 0 : inner_.hashCode();
    }
}
