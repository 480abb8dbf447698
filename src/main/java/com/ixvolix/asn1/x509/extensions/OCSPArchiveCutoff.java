/*
 * Carries a single archive cutoff time as an OCSP extension, keeping the same instant both as a
 * Date for callers and as a generalized time that serves as the extension value. Each constructor
 * and setter updates both fields together and then passes the generalized time to the parent,
 * under the fixed OID and, on creation, non-critical.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

/**
 * ASN.1 extension.
 *
 * ArchiveCutoff ::= GeneralizedTime
 *
*/

public class OCSPArchiveCutoff extends X509Extension {

    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPArchiveCutoff";
    public static final String NAME = "OCSPArchiveCutoff";
    public static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_archive_cutoff;

    /**
     * Null until a date is given or decoded; toString and getArchiveCutoffDate read this field
     * rather than genTime_.
     */
    private Date genTime;
    private ASN1GeneralizedTime genTime_;

    public OCSPArchiveCutoff() throws IOException {
        genTime = null;
        // An empty generalized time stands as the value until decoding or setArchiveCutoffDate
        // replaces it.
        genTime_ = new ASN1GeneralizedTime();
        try {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(genTime_);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public OCSPArchiveCutoff(Date date) throws IOException {
        genTime = date;
        genTime_ = new ASN1GeneralizedTime(genTime);
        try {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(genTime_);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public OCSPArchiveCutoff(byte[] encoded) throws IOException {
        this();
        try {
            ASN1Tools.derDecode(encoded, this);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // Reads the decoded value back from the parent and derives the Date from it; the cast
        // fails if the decoded value is not a generalized time.
        genTime_ = (ASN1GeneralizedTime) super.getValue();
        genTime = genTime_.getDate();
    }

    public void setArchiveCutoffDate(Date date) throws IOException {
        genTime = date;
        genTime_ = new ASN1GeneralizedTime(genTime);
        try {
            super.setValue(genTime_);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public Date getArchiveCutoffDate() {
        return genTime;
    }

    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
        super.setOID(OID);
    }

    public String getName() {
        return NAME;
    }

    public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
        try {
            // Only a generalized time is accepted; null or any other type is rethrown as a
            // CertificateEncodingException, and on success the Date is refreshed before the parent
            // is updated.
            if (value instanceof ASN1GeneralizedTime) {
                genTime_ = (ASN1GeneralizedTime) value;
                genTime = genTime_.getDate();
            } else
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
            super.setValue(genTime_);
        } catch (Exception e) {
            throw new java.security.cert.CertificateEncodingException("OCSPArchiveCutoff: " + e.getMessage());
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("\n").append(NAME).append(" (").append(OID.toString()).append("), critical: ").append(super.isCritical()).append(" [ ");
        buf.append(genTime == null ? "" : ("\n  archiveCutoffDate: " + genTime));
        buf.append("\n]");
        return buf.toString();
    }
}
