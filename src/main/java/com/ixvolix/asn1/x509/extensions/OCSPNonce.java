/*
 * Wraps a nonce as an octet string extension under a fixed OID. The constructor taking bytes and a
 * criticality flag, and setNonce, build the octet string directly. getNonce reads the bytes back
 * by casting the parent's value, and setValue refuses any other type.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * ASN.1 extension.
 *
*/

public class OCSPNonce extends X509Extension {

    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPNonce";
    public static final String NAME = "OCSPNonce";

    private static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_nonce;

    /**
     * Only the OID is set here, with no value or criticality; setNonce or setValue supplies the
     * value.
     */
    public OCSPNonce() throws IOException {
        try {
            super.setOID(OID);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Constructs this class using ASN.1 encoded data.
     *
     * @param encoded ASN.1 encoded data
     *
     * @throws Exception in case of parsing errors
     */
    public OCSPNonce(byte[] encoded) throws Exception {
        // Parsing is left entirely to the parent's byte-array constructor.
        super(encoded);
    }

    public OCSPNonce(byte[] nonceValue, boolean crit) throws Exception {
        super(OID, crit, new ASN1OctetString(nonceValue));
    }

    public byte[] getNonce() {
        return ((ASN1OctetString) super.getValue()).getByteArray();
    }

    public void setNonce(byte[] nonce) throws IOException {
        try {
            // Goes straight to the parent's setValue; the value built here is always an octet
            // string, so the type check in this class's setValue is not needed.
            super.setValue(new ASN1OctetString(nonce));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
        super.setOID(OID);
    }

    public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
        try {
            if (value instanceof ASN1OctetString) {
                super.setValue(value);
            } else
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
        } catch (Exception e) {
            // Unlike the other OCSP extensions here, the message carries no class-name prefix; a
            // null value fails at getClass and arrives here as well.
            throw new java.security.cert.CertificateEncodingException(e.getMessage());
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("\n").append(NAME).append(" (").append(OID.toString()).append("), critical:").append(isCritical()).append(" [\n  value: ");
        buf.append(Hex.encodeWithSpace(getNonce()));
        buf.append("\n]");
        return buf.toString();
    }

}
