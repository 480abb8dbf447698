/*
 * Holds the list of acceptable OCSP response types as object identifiers, kept twice: in a Vector
 * used for lookups and printing, and in a sequence handed to the parent as the extension value.
 * addAcceptableResponse rebuilds the sequence from the Vector, while decoding and setValue refill
 * the Vector from the sequence, so the two stay in step. The OID is fixed and the extension starts
 * non-critical.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * ASN.1 extension.
 *
 * OCSPAcceptableResponses ::= SEQUENCE OF
 * OBJECT IDENTIFIER
 *
*/

public class OCSPAcceptableResponses extends X509Extension {

    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.OCSPAcceptableResponses";
    public static final String NAME = "OCSPAcceptableResponses";

    private static final ASN1ObjectIdentifier OID = X509Extension.id_pkix_ocsp_response;

    /**
     * Source for every rebuild in addAcceptableResponse; entries keep insertion order, and that
     * method never adds an entry twice.
     */
    private Vector<ASN1ObjectIdentifier> accRespVector = new Vector<ASN1ObjectIdentifier>();
    private ASN1Sequence accResponses_ = new ASN1Sequence();

    public OCSPAcceptableResponses() throws IOException {

        // The vector is still empty here, so the extension starts as an empty sequence.
        accResponses_.addAll(accRespVector);
        try {
            super.setOID(OID);
            super.setCritical(false);
            super.setValue(accResponses_);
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
    public OCSPAcceptableResponses(byte[] encoded) throws Exception {
        this();
        try {
            ASN1Tools.derDecode(encoded, this);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        // After derDecode fills this extension, the decoded sequence is read back from the parent
        // and its elements are added to the vector; an element that is not an object identifier
        // throws ClassCastException here, outside the try.
        accResponses_ = (ASN1Sequence) super.getValue();
        Collection aors = accResponses_.getCollection();
        if (aors != null && aors.size() > 0) {
            for (Iterator it = aors.iterator(); it.hasNext();)
                accRespVector.add((ASN1ObjectIdentifier)it.next());
        }
    }

    public void addAcceptableResponse(ASN1ObjectIdentifier oid) throws IOException {
        // Duplicates are detected with contains, that is with equals; the sequence is then cleared
        // and refilled from the whole vector so it mirrors it exactly.
        if (!accRespVector.contains(oid))
            accRespVector.add(oid);
        try {
            accResponses_.clear();
            accResponses_.addAll(accRespVector);
            super.setValue(accResponses_);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The argument is ignored; the fixed OID is always set.
     */
    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
        super.setOID(OID);
    }

    public void setValue(ASN1Type value) throws java.security.cert.CertificateEncodingException {
        try {
            // Anything but a sequence, including null through the getClass call, ends in the catch
            // below and is rethrown as a CertificateEncodingException whose message starts with
            // OCSPAcceptableResponses:.
            if (value instanceof ASN1Sequence) {
                accResponses_ = (ASN1Sequence) value;
            } else
                throw new Exception("Illegal ASN.1 type: " + value.getClass());
            super.setValue(accResponses_);
            // The vector is refilled with the new sequence's elements.
            accRespVector.clear();
            Collection aors = accResponses_.getCollection();
            if (aors != null && aors.size() > 0) {
                for (Iterator it = aors.iterator(); it.hasNext();)
                    accRespVector.add((ASN1ObjectIdentifier)it.next());
            }
        } catch (Exception e) {
            throw new java.security.cert.CertificateEncodingException("OCSPAcceptableResponses: " + e.getMessage());
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("\n").append(NAME).append(" (").append(OID).append("), critical: ").append(super.isCritical()).append(" [");
        if (accRespVector.size() > 0) {
            for(Enumeration e = accRespVector.elements(); e.hasMoreElements();) {
                ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)e.nextElement();
                buf.append("\n  ").append(oid.toString());
            }
        }
        buf.append("\n]");
        return buf.toString();
    }

}
