/*
 * Builds a CRL entry with a serial, a revocation time and three entry extensions: certificate
 * issuer, hold instruction code and invalidity date. Bouncy Castle's CRL entry parser checks the
 * encoding, and the entry is then parsed back and compared field by field. A second test checks
 * that entries with different serials are not equal.
 */
package com.ixvolix.asn1.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.junit.jupiter.api.Test;

import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.extensions.CRLCertificateIssuer;
import com.ixvolix.asn1.x509.extensions.CRLHoldInstructionCode;
import com.ixvolix.asn1.x509.extensions.CRLInvalidityDate;
import com.ixvolix.asn1.x509.extensions.GeneralNames;

class RevokedCertificateTest {

    /** A CRL entry with its three entry extensions, read by Bouncy Castle and parsed back. */
    @Test
    void crlEntry() throws Exception {
        // Both instants are whole seconds, so they can come back equal after being encoded as DER
        // times.
        Date revoked = new Date(1700000000000L);
        Date invalid = new Date(1690000000000L);
        GeneralNames issuer = new GeneralNames();
        GeneralName gn = new GeneralName();
        gn.setDirectoryName(new Name("CN=Issuer, C=UA"));
        issuer.add(gn);
        // The extensions are given in this order, and the parsed copy is read back by index 0, 1
        // and 2 in the same order.
        RevokedCertificate entry = new RevokedCertificate(BigInteger.valueOf(77), new Time(revoked), new X509Extension[] {
                new CRLCertificateIssuer(issuer), new CRLHoldInstructionCode(CRLHoldInstructionCode.id_holdinstruction_callissuer),
                new CRLInvalidityDate(invalid) });
        byte[] der = entry.getEncoded();

        TBSCertList.CRLEntry b = TBSCertList.CRLEntry.getInstance(der);
        assertEquals(BigInteger.valueOf(77), b.getUserCertificate().getValue());
        assertEquals(revoked, b.getRevocationDate().getDate());
        // Nothing here sets criticality, so the certificate issuer extension must mark itself
        // critical.
        assertTrue(b.getExtensions().getExtension(Extension.certificateIssuer).isCritical());
        assertEquals("1.2.840.10040.2.2", b.getExtensions().getExtension(Extension.instructionCode).getParsedValue().toString());
        // Bouncy Castle gives the invalidity date's parsed value as a GeneralizedTime.
        assertEquals(invalid, org.bouncycastle.asn1.ASN1GeneralizedTime.getInstance(
                b.getExtensions().getExtension(Extension.invalidityDate).getParsedValue()).getDate());

        RevokedCertificate parsed = new RevokedCertificate(der);
        assertEquals(BigInteger.valueOf(77), parsed.getUserCertificate());
        // The hash code must be the same for the built entry, its parsed copy and a second parse.
        // So the hash depends on content, not on object identity.
        assertEquals(entry.hashCode(), parsed.hashCode());
        assertEquals(parsed.hashCode(), new RevokedCertificate(der).hashCode());
        assertEquals(revoked, parsed.getRevocationDate());
        assertEquals(3, parsed.getCrlEntryExtensions().size());
        X509Extension hold = parsed.getCrlEntryExtensions().get(1);
        // Each entry extension is rebuilt from its own encoding by its specific class, and its
        // value is then checked.
        assertTrue(new CRLHoldInstructionCode(hold.getEncoded()).toString().contains("1.2.840.10040.2.2"));
        assertEquals(invalid, new CRLInvalidityDate(parsed.getCrlEntryExtensions().get(2).getEncoded()).getInvalidityDate());
        assertEquals(1, new CRLCertificateIssuer(parsed.getCrlEntryExtensions().get(0).getEncoded()).getCertificateIssuer().size());
    }

    /** Entries with different serials differ, also when their hash codes collide. */
    @Test
    void distinctEntries() throws Exception {
        Date revoked = new Date(1700000000000L);
        // Both entries have the same date and no extensions. Only the serials differ, so equals
        // must compare the serials and not just the hash codes.
        assertNotEquals(new RevokedCertificate(BigInteger.valueOf(31), new Time(revoked), null),
                new RevokedCertificate(BigInteger.ONE.shiftLeft(32), new Time(revoked), null));
    }
}
