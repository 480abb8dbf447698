/*
 * Round-trips attribute-certificate parts and policy notice text through their encodings. Each
 * case builds a value and encodes it with getEncoded or ASN1Tools.derEncode. It then parses the
 * bytes with the class's byte-array constructor and checks fields, equality, hash codes and that
 * re-encoding gives the same bytes.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvolix.asn1.ASN1BMPString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.ASN1VisibleString;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.extensions.GeneralNames;
import java.math.BigInteger;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** Attribute-certificate pieces and notice text. */
class AttCertPartsTest {

    @Test
    void attCertIssuerBothForms() throws Exception {
        GeneralName gn = new GeneralName();
        gn.setDirectoryName(new Name("CN=AA, C=UA"));
        GeneralNames names = new GeneralNames();
        names.add(gn);
        // Built with a V2Form, so the parsed copy must have no v1 form.
        AttCertIssuer built = new AttCertIssuer(new V2Form(names));
        AttCertIssuer v2 = new AttCertIssuer(built.getEncoded());
        assertNull(v2.getV1Form());
        GeneralName parsed = (GeneralName) v2.getV2Form().getIssuerName().get(0);
        assertEquals("CN=AA, C=UA", ((Name) parsed.getGeneralName()).getName());
        assertEquals(built, v2);
        assertArrayEquals(ASN1Tools.derEncode(built), ASN1Tools.derEncode(v2));

        // Bare GeneralNames bytes, not wrapped in a V2Form, are parsed as the v1 form.
        AttCertIssuer v1 = new AttCertIssuer(ASN1Tools.derEncode(names));
        assertNull(v1.getV2Form());
        assertEquals(1, v1.getV1Form().size());
        // Two parses of the same bytes must hash alike.
        assertEquals(v1.hashCode(), new AttCertIssuer(ASN1Tools.derEncode(names)).hashCode());
    }

    @Test
    void validityPeriodAndObjectDigestInfo() {
        Date from = new Date(1700000000000L), to = new Date(1800000000000L);
        // The inner object is built from the two dates, encoded, and parsed by the outer
        // constructor.
        AttCertValidityPeriod p = new AttCertValidityPeriod(ASN1Tools.derEncode(new AttCertValidityPeriod(from, to)));
        assertEquals(from, p.getNotBeforeTime());
        assertEquals(to, p.getNotAfterTime());

        AlgorithmIdentifier sha256 = new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1");
        // All four fields, including the OID and digest bytes, must survive the round trip.
        ObjectDigestInfo odi = new ObjectDigestInfo(ASN1Tools.derEncode(
                new ObjectDigestInfo(1, "1.2.3.4", sha256, new byte[] {1, 2, 3})));
        assertEquals(1, odi.getDigestedObjectType());
        assertEquals("1.2.3.4", odi.getOtherObjectTypeID());
        assertEquals(sha256, odi.getDigestAlgorithm());
        assertArrayEquals(new byte[] {1, 2, 3}, odi.getObjectDigest());
        // Objects differing in type and digest must not be equal.
        assertNotEquals(new ObjectDigestInfo(0, null, sha256, new byte[] {1}),
                new ObjectDigestInfo(1, null, sha256, new byte[] {2}));
    }

    @Test
    void displayTextAndNoticeReference() {
        // The same text in three string types; the parsed DisplayText must keep the original type,
        // not just the characters, so its encoding is unchanged.
        ASN1Type[] forms = {new ASN1VisibleString("Notice"), new ASN1BMPString("Notice"), new ASN1UTF8String("Notice")};
        DisplayText[] built = {new DisplayText((ASN1VisibleString) forms[0]),
            new DisplayText((ASN1BMPString) forms[1]), new DisplayText((ASN1UTF8String) forms[2])};
        for (int i = 0; i < forms.length; i++) {
            DisplayText dt = new DisplayText(ASN1Tools.derEncode(built[i]));
            assertEquals("Notice", dt.getString());
            assertInstanceOf(forms[i].getClass(), dt.getAsn1String());
            assertArrayEquals(ASN1Tools.derEncode(built[i]), ASN1Tools.derEncode(dt));
        }

        BigInteger[] numbers = {BigInteger.ONE, BigInteger.TEN};
        // Built from the UTF8 display text and notice numbers 1 and 10, encoded, then parsed.
        NoticeReference nr = new NoticeReference(new NoticeReference(built[2], numbers).getEncoded());
        assertEquals("Notice", nr.getOrganization().getString());
        assertArrayEquals(numbers, nr.getNoticeNumbers());
        // Order of notice numbers counts: 10, 1 is not equal to 1, 10.
        assertNotEquals(nr, new NoticeReference(built[2], new BigInteger[] {BigInteger.TEN, BigInteger.ONE}));
    }
}
