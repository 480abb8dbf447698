/*
 * Encodes an S/MIME capability list with and without parameters, checks it with Bouncy Castle,
 * parses it back and adds to it. The list is then wrapped in a certificate extension and encoded.
 * Bouncy Castle reads the extension, which is then rebuilt from a criticality flag and the raw
 * value bytes, and the rebuilt form must encode to an equal extension.
 */
package com.ixvolix.asn1.pkcs9;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Extension;
import org.junit.jupiter.api.Test;

class SmimeCapabilitiesTest {

    /** S/MIME capabilities, read by Bouncy Castle, and the JDK-side extension both ways. */
    @Test
    void capabilities() throws Exception {
        SMIMECapabilities caps = new SMIMECapabilities();
        caps.add(new SMIMECapability(SMIMECapability.id_aes256_CBC, null));
        // RC2 carries an INTEGER parameter. AES-256 was added with null parameters, and its parsed
        // copy must still report null.
        caps.add(new SMIMECapability(SMIMECapability.rc2_CBC, new com.ixvolix.asn1.ASN1Integer(128)));
        byte[] der = caps.getEncoded();
        org.bouncycastle.asn1.smime.SMIMECapabilities b =
                org.bouncycastle.asn1.smime.SMIMECapabilities.getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(der));
        // A null filter asks Bouncy Castle for every capability. The RC2 filter returns only the
        // entry that has the parameter.
        assertEquals(2, b.getCapabilities(null).size());
        assertEquals(new ASN1Integer(128), ((org.bouncycastle.asn1.smime.SMIMECapability) b.getCapabilities(
                org.bouncycastle.asn1.smime.SMIMECapability.rC2_CBC).get(0)).getParameters());
        SMIMECapabilities parsed = new SMIMECapabilities(der);
        assertEquals(2, parsed.size());
        assertNull(((SMIMECapability) parsed.get(0)).getParameters());
        // The parsed list must equal the built list. Adding a third entry must then survive
        // another encode and parse.
        assertEquals(caps, parsed);
        parsed.add(new SMIMECapability(SMIMECapability.dES_EDE3_CBC, null));
        assertEquals(3, new SMIMECapabilities(parsed.getEncoded()).size());

        SMIMECapabilitiesExtension ext = new SMIMECapabilitiesExtension(caps);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ext.encode(out);
        Extension bext = Extension.getInstance(out.toByteArray());
        assertEquals(PKCS9Attribute.SMIME_CAPABILITY_OID.toString(), bext.getExtnId().getId());
        // The extension's value octets must be exactly the capability list's DER, so the extension
        // adds only the outer wrapper.
        assertArrayEquals(der, bext.getExtnValue().getOctets());

        // The constructor takes a criticality flag and the raw value bytes, the same shape as JDK
        // extension constructors.
        SMIMECapabilitiesExtension jdk = new SMIMECapabilitiesExtension(Boolean.FALSE, der);
        assertEquals(2, jdk.getSMIMECapabilities().size());
        out.reset();
        jdk.encode(out);
        assertEquals(bext, Extension.getInstance(out.toByteArray()));
        // An instance made with no arguments must still show its OID in toString.
        assertTrue(new SMIMECapabilitiesExtension().toString().contains(PKCS9Attribute.SMIME_CAPABILITY_OID.toString()));
    }
}
