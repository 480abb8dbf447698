/*
 * Checks the ASN.1 classes of this package against DER as Bouncy Castle writes it. A template
 * sequence built from those classes is filled, encoded with ASN1Tools.derEncode, and compared byte
 * for byte with an equivalent Bouncy Castle sequence. It is then decoded in place into a fresh
 * template and encoded again. Further tests cover an open type decoded from fixed bytes, the
 * named-bit KeyUsage, and the exception derDecode is expected to raise on malformed input.
 */
package com.ixvolix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.extensions.KeyUsage;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.Test;

class DERRulesTest {

    /** A template: the same classes build the value to encode and the object decoded in place. */
    static class Sample extends ASN1Sequence {
        /**
         * zero is never given a value, and the expected Bouncy Castle sequence has INTEGER 0 in
         * its place, so the default ASN1Integer must encode as 0.
         */
        ASN1Integer neg = new ASN1Integer();
        ASN1Integer zero = new ASN1Integer();
        ASN1OctetString big = new ASN1OctetString();
        ASN1OctetString mid = new ASN1OctetString();
        /**
         * The integers are added as 300, 2, -1, but the expected DERSet sorts by encoding (02 01
         * 02, 02 01 FF, 02 02 01 2C), so the byte match shows the SET OF is written in DER order.
         */
        ASN1SetOf ints = new ASN1SetOf(ASN1Integer.class);
        ASN1Integer absent = new ASN1Integer();
        /**
         * absent is never set and the expected sequence has no [0] element, so an unset optional
         * tag adds nothing to the encoding.
         */
        ASN1TaggedType absentTag = new ASN1TaggedType(0, absent, false, true);
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier();
        /**
         * oidTag starts out optional; the test replaces its inner OID and clears the flag, and the
         * decoded copy must report it not optional.
         */
        ASN1TaggedType oidTag = new ASN1TaggedType(1, oid, true, true);
        ASN1UTF8String text = new ASN1UTF8String();
        ASN1OctetString raw = new ASN1OctetString();
        /**
         * rawTag is an implicit [3] OCTET STRING and one of the two CHOICE alternatives; the
         * decoder picks between it and text by tag.
         */
        ASN1TaggedType rawTag = new ASN1TaggedType(3, raw, false);
        ASN1Choice choice = new ASN1Choice();
        ASN1BitString bits = new ASN1BitString();
        ASN1GeneralizedTime gt = new ASN1GeneralizedTime();
        ASN1UTCTime ut = new ASN1UTCTime();

        /**
         * The alternatives are registered on choice before it is added. text, oid, raw and absent
         * are not added directly; they are reached only through their tag or choice wrappers.
         */
        Sample() {
            choice.addType(text);
            choice.addType(rawTag);
            for (ASN1Type t : new ASN1Type[] {neg, zero, big, mid, ints, absentTag, oidTag, choice, bits, gt, ut}) {
                add(t);
            }
        }
    }

    @Test
    void roundTripIsByteForByteDER() throws Exception {
        // 300 bytes need a two-octet length (82 01 2C), while 200 fits in one long-form octet (81
        // C8), so both length forms are exercised.
        byte[] big = new byte[300];
        byte[] mid = new byte[200];
        Arrays.fill(big, (byte) 7);
        Date gtDate = new Date(1704164645120L); // 2024-01-02T03:04:05.120Z
        // utDate has no milliseconds because UTCTime holds only whole seconds, which lets the
        // decoded Date equal it exactly.
        Date utDate = new Date(1704164645000L);

        Sample s = new Sample();
        s.neg.setBigInteger(BigInteger.valueOf(-129));
        s.big.setByteArray(big);
        s.mid.setByteArray(mid);
        s.ints.add(new ASN1Integer(300));
        s.ints.add(new ASN1Integer(2));
        s.ints.add(new ASN1Integer(-1));
        s.oidTag.setInnerType(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"));
        s.oidTag.setOptional(false);
        s.raw.setByteArray(new byte[] {1, 2});
        s.choice.setInnerType(s.rawTag);
        // One byte 0xA0 with 5 pad bits leaves 3 used bits, 101.
        s.bits.setBits(new byte[] {(byte) 0xA0}, 5);
        // The 120 ms survive in GeneralizedTime; DER drops trailing zeros of the fraction, hence
        // the expected text ends in .12Z.
        s.gt.setDate(gtDate);
        s.ut.setDate(utDate);
        byte[] der = ASN1Tools.derEncode(s);

        // The same components in the same order, built with Bouncy Castle; nothing stands for the
        // absent [0].
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new org.bouncycastle.asn1.ASN1Integer(-129));
        v.add(new org.bouncycastle.asn1.ASN1Integer(0));
        v.add(new DEROctetString(big));
        v.add(new DEROctetString(mid));
        v.add(new DERSet(new org.bouncycastle.asn1.ASN1Integer[] {new org.bouncycastle.asn1.ASN1Integer(300),
                new org.bouncycastle.asn1.ASN1Integer(2), new org.bouncycastle.asn1.ASN1Integer(-1)}));
        // The explicit [1] matches oidTag, and the implicit [3] matches rawTag as the chosen
        // alternative.
        v.add(new DERTaggedObject(true, 1, new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.840.113549.1.9.4")));
        v.add(new DERTaggedObject(false, 3, new DEROctetString(new byte[] {1, 2})));
        v.add(new DERBitString(new byte[] {(byte) 0xA0}, 5));
        v.add(new DERGeneralizedTime("20240102030405.12Z"));
        v.add(new DERUTCTime("240102030405Z"));
        // One comparison covers tags, minimal lengths, set ordering and time formats.
        assertArrayEquals(new DERSequence(v).getEncoded("DER"), der);

        // Decoding into a fresh template lets the assertions read values through the same fields
        // that built s.
        Sample d = new Sample();
        ASN1Tools.derDecode(der, d);
        assertEquals(BigInteger.valueOf(-129), d.neg.getBigInteger());
        assertArrayEquals(big, d.big.getByteArray());
        assertEquals(3, d.ints.size());
        assertTrue(d.absentTag.isOptional());
        assertFalse(d.oidTag.isOptional());
        assertEquals("1.2.840.113549.1.9.4", d.oid.toString());
        // assertSame shows the decoder selects the template's own rawTag instance, not a new
        // object.
        assertSame(d.rawTag, d.choice.getInnerType());
        assertEquals(5, d.bits.getPadCount());
        assertEquals(gtDate, d.gt.getDate());
        assertEquals(utDate, d.ut.getDate());
        // Re-encoding the decoded object must reproduce the input exactly.
        assertArrayEquals(der, ASN1Tools.derEncode(d));

        // the other CHOICE alternative, selected by its tag
        s.text.setString("\u0436");
        s.choice.setInnerType(s.text);
        // Decoding again into the same d shows a reused template switches its choice to the tag it
        // now finds.
        ASN1Tools.derDecode(ASN1Tools.derEncode(s), d);
        assertSame(d.text, d.choice.getInnerType());
        assertEquals("\u0436", d.text.getString());
        assertArrayEquals(new DERUTF8String("\u0436").getEncoded(), ASN1Tools.derEncode(d.text));
    }

    @Test
    void openTypeAndNamedBits() throws Exception {
        // SEQUENCE { [1] IMPLICIT SEQUENCE { INTEGER 5 }, [0] IMPLICIT OCTET STRING }
        byte[] der = {0x30, 0x09, (byte) 0xA1, 0x03, 0x02, 0x01, 0x05, (byte) 0x80, 0x02, 0x0A, 0x0B};
        // An open type accepts any element. After decoding it reports tag 16, the universal
        // SEQUENCE number.
        ASN1OpenType ot = new ASN1OpenType();
        ASN1Tools.derDecode(der, ot);
        assertEquals(16, ot.getTag());
        // The constructed [1] is read as a tagged type whose inner octet string holds the raw
        // contents 02 01 05, because the open type has no template for what is inside.
        ASN1TaggedType t = (ASN1TaggedType) ((ASN1Sequence) ot.getInnerType()).get(0);
        assertEquals(1, t.getTag());
        assertArrayEquals(new byte[] {0x02, 0x01, 0x05}, ((ASN1OctetString) t.getInnerType()).getByteArray());
        // Re-encoding must give back the original eleven bytes.
        assertArrayEquals(der, ASN1Tools.derEncode(ot));

        // In RFC 5280 these are bits 0, 5 and 8. Bit 8 pushes the value into a second byte, and
        // DER drops trailing zero bits, which the comparison with Bouncy Castle's KeyUsage checks.
        int usage = KeyUsage.digitalSignature | KeyUsage.keyCertSign | KeyUsage.decipherOnly;
        assertArrayEquals(new org.bouncycastle.asn1.x509.KeyUsage(usage).getEncoded(),
                ASN1Tools.derEncode(new KeyUsage(usage)));
    }

    @Test
    void malformedInputIsRejected() {
        // The choice and both times get values so this anonymous Sample can be encoded; the epoch
        // serves as both dates.
        byte[] good = ASN1Tools.derEncode(new Sample() {{ choice.setInnerType(text); gt.setDate(new Date(0)); ut.setDate(new Date(0)); }});
        byte[][] bad = {
            Arrays.copyOf(good, good.length - 1),               // truncated
            {0x31, 0x03, 0x02, 0x01, 0x05},                     // SET where SEQUENCE expected
            {0x30, 0x04, 0x02, 0x02, 0x00, 0x05},               // INTEGER not minimal (and short)
            {0x30, (byte) 0x81, 0x03, 0x02, 0x01, 0x05},        // length not minimal
        };
        // Whichever rule an input breaks, the test expects IllegalArgumentException with an
        // ASN1Exception as its cause.
        for (byte[] b : bad) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> ASN1Tools.derDecode(b, new Sample()));
            assertInstanceOf(ASN1Exception.class, e.getCause());
        }
    }
}
