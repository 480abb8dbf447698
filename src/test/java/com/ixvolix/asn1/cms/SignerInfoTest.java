package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x501.Name;
import java.math.BigInteger;
import org.junit.jupiter.api.Test;

/** J26: CMS/CAdES SignerInfo and SignerIdentifier. */
class SignerInfoTest {

    @Test
    void signerIdentifierBothForms() throws Exception {
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber(new Name("CN=Test CA, O=Ixvolix, C=UA"), BigInteger.TEN);
        SignerIdentifier byIas = new SignerIdentifier(ASN1Tools.derEncode(new SignerIdentifier(ias)));
        assertNull(byIas.getSubjectKeyIdentifier());
        assertEquals("CN=Test CA, O=Ixvolix, C=UA", byIas.getIssuerAndSerialNumber().getName().getName());
        assertEquals(BigInteger.TEN, byIas.getIssuerAndSerialNumber().getSerialNumber());
        assertEquals(new SignerIdentifier(ias), byIas);

        byte[] ski = {1, 2, 3, 4};
        SignerIdentifier bySki = new SignerIdentifier(ASN1Tools.derEncode(new SignerIdentifier(new ASN1OctetString(ski))));
        assertNull(bySki.getIssuerAndSerialNumber());
        assertArrayEquals(ski, bySki.getSubjectKeyIdentifier());
    }
}
