/*
 * Builds an ESS security label with a policy OID, a classification, a privacy mark and one
 * security category. Each field must be read back after parsing, and the parsed copy must equal
 * the original, also when read from a stream with trailing bytes. The second test puts the label
 * into a signer's authenticated attributes. It encodes a whole PKCS#7 signed-data structure with
 * JDK-internal types, parses it again and reads the label from the first signer.
 */
package com.ixvolix.asn1.pkcs9;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

import com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo;
import com.ixvolix.security.crypto.pkcs.pkcs7.PKCS7;
import com.ixvolix.security.crypto.pkcs.pkcs7.SignerInfo;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

/** An ESS security label built, encoded and parsed back, also from a signer's attributes. */
class ESSSecurityLabelTest {

    @Test
    void labelIsEncodedAndParsedBack() throws Exception {
        // The last argument is false, and the parsed copy must report isUTF8StringPrivacyMark as
        // false.
        ESSSecurityLabel label = new ESSSecurityLabel("1.2.3.4", ESSSecurityLabel.SECRET, "mark", false);
        // The category value is given as raw bytes. It is returned unchanged, as bytes keyed by
        // the category's OID string.
        label.addSecurityCategory("1.2.3.5", new byte[] {2, 1, 7});
        ESSSecurityLabel back = new ESSSecurityLabel(label.getEncoded());
        assertEquals("1.2.3.4", back.getSecurityPolicyIdentifier());
        assertEquals(ESSSecurityLabel.SECRET, back.getSecurityClassification());
        assertEquals("mark", back.getPrivacyMark());
        assertFalse(back.isUTF8StringPrivacyMark());
        assertArrayEquals(new byte[] {2, 1, 7}, (byte[]) back.getSecurityCategories().get("1.2.3.5"));
        assertArrayEquals(label.getEncoded(), back.getEncoded());
        assertEquals(label, back);
        byte[] der = label.getEncoded();
        byte[] two = java.util.Arrays.copyOf(der, der.length + 2);
        // The stream constructor must read only the label's bytes and ignore the value that
        // follows.
        two[der.length] = 5; // NULL after the label
        assertEquals(label, new ESSSecurityLabel(new java.io.ByteArrayInputStream(two)));
    }

    @Test
    void labelIsReadFromAParsedSignerInfo() throws Exception {
        ESSSecurityLabel built = new ESSSecurityLabel("1.2.3.4", ESSSecurityLabel.RESTRICTED, "restricted", true);
        // The label is wrapped as a PKCS9Attribute under the label's own OID. This makes it the
        // signer's only authenticated attribute.
        PKCS9Attributes attrs = new PKCS9Attributes(new PKCS9Attribute[] {new PKCS9Attribute(ESSSecurityLabel.OID, built)});
        // The signature bytes are never checked here. Only the authenticated attributes are read
        // back from the parsed signer.
        SignerInfo signer = new SignerInfo(new X500Principal("CN=Signer"), BigInteger.ONE, AlgorithmId.get("SHA-256"),
                attrs, AlgorithmId.get("RSA"), new byte[1]);
        // The content info carries the data content-type OID and no content.
        ContentInfo data = new ContentInfo(ObjectIdentifier.of("1.2.840.113549.1.7.1"), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PKCS7(new AlgorithmId[] {AlgorithmId.get("SHA-256")}, data, new X509Certificate[0], new SignerInfo[] {signer})
                .encodeSignedData(out);
        // The label is taken from a SignerInfo parsed from the encoded bytes, not from the object
        // built above.
        ESSSecurityLabel label = new ESSSecurityLabel(new PKCS7(out.toByteArray()).getSignerInfos()[0]);
        assertEquals("1.2.3.4", label.getSecurityPolicyIdentifier());
        assertEquals(ESSSecurityLabel.RESTRICTED, label.getSecurityClassification());
        assertEquals("restricted", label.getPrivacyMark());
        assertEquals(built, label);
    }
}
