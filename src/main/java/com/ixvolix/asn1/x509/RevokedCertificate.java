/*
 * Models one revoked-certificate entry of a CRL as an ASN.1 sequence of a serial integer, a
 * revocation time and an extensions list. Every constructor adds the three components in that
 * order, and decoding fills them in that order. Extensions are held twice: in the ASN1SequenceOf
 * that takes part in encoding and in a Vector read by the getter, hashCode and toString. The
 * optional flag on the extensions sequence decides whether extensions count as present.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * a Revoked Certificate (part of CRL definition)
 * <pre>
 * RevokedCertificate ::= SEQUENCE {
 *      userCertificate    INTEGER,
 *      revocationDate     Time,
 *      crlEntryExtensions Extensions OPTIONAL
 * }
 * </pre>
 */
public class RevokedCertificate extends ASN1Sequence {

    private ASN1Integer    userCertificate ;
    private Time revocationDate    ;
    private ASN1SequenceOf crlEntryExtensions;

    /**
     * Mirror of the extension elements, kept in step by each constructor rather than by the
     * sequence itself.
     */
    private Vector<X509Extension> crlEntryExtensionsVector;

    /**
     * Empty template for decoding: the extensions start marked optional, and the addAll of the
     * empty vector adds nothing.
     */
    public RevokedCertificate() {
        super(3);
        userCertificate = new ASN1Integer();
        add(userCertificate);
        revocationDate = new Time();
        add(revocationDate);
        crlEntryExtensionsVector = new Vector<X509Extension>();
        crlEntryExtensions = new ASN1SequenceOf(X509Extension.class);
        crlEntryExtensions.setOptional(true);
        crlEntryExtensions.addAll(crlEntryExtensionsVector);
        add(crlEntryExtensions);
    }

    /**
     * A null or zero-length extensions array leaves the extensions optional, so
     * getCrlEntryExtensions returns null. A non-empty array clears the flag and fills both the
     * vector and the sequence.
     */
    public RevokedCertificate(BigInteger aUserCertificate, Time aRevocationDate, X509Extension[] aCrlEntryExtensions) {
        super(3);
        userCertificate = new ASN1Integer(aUserCertificate);
        add(userCertificate);
        revocationDate = aRevocationDate;
        add(revocationDate);
        crlEntryExtensionsVector = new Vector<X509Extension>();
        crlEntryExtensions = new ASN1SequenceOf(X509Extension.class);
        if (aCrlEntryExtensions != null && aCrlEntryExtensions.length > 0) {
            crlEntryExtensions.setOptional(false);
            crlEntryExtensionsVector.addAll(Arrays.asList(aCrlEntryExtensions));
        } else {
            crlEntryExtensions.setOptional(true);
        }
        crlEntryExtensions.addAll(crlEntryExtensionsVector);
        add(crlEntryExtensions) ;
    }

    /**
     * Builds the empty template first so derDecode has typed components to fill. Any decoding
     * failure is rethrown as IllegalArgumentException carrying only the original message.
     */
    public RevokedCertificate(byte[] der) {
        this();
        try {
            ASN1Tools.derDecode(der, this);
            // Copies the decoded extensions into the vector, since decoding fills only the
            // sequence.
            crlEntryExtensionsVector.addAll(crlEntryExtensions);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public BigInteger getUserCertificate() {
        return userCertificate.getBigInteger();
    }

    public Date getRevocationDate() {
        return revocationDate.getDate();
    }

    /**
     * Returns the internal vector itself, so changes to it alter hashCode and toString.
     */
    public Vector<X509Extension> getCrlEntryExtensions() {
        if (crlEntryExtensions.isOptional()) return null;
        return crlEntryExtensionsVector;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RevokedCertificate)) return false;
        // Two entries are equal when their hash codes and DER encodings are, so equal entries hash alike.
        return obj.hashCode() == hashCode() && super.equals(obj);
    }

    public int hashCode() {
        // XOR ignores element order, so the same extensions in a different order give the same
        // hash.
        int result = userCertificate.getBigInteger().hashCode() ^ revocationDate.hashCode() ;
        if (!crlEntryExtensions.isOptional()) {
            for (int i = 0; i < crlEntryExtensionsVector.size(); i++)
                result ^= crlEntryExtensionsVector.get(i).hashCode() ;
        }
        return result ;
    }

    public String toString() {
        String result = "\nRevokedCertificate [\n  userCertificate: " + getUserCertificate() + "\n  revocationDate : " + getRevocationDate() ;
        // The extensions block is printed, numbered from 0, only when the extensions are not
        // optional.
        if (!crlEntryExtensions.isOptional()) {
            result += "\n  crlEntryExtensions: {" ;
            for (int i = 0; i < crlEntryExtensionsVector.size(); i++)
                result += "\n    (" + i + ")\n    " + crlEntryExtensionsVector.get(i).toString();
            result += "\n  }";
        }
        result += "\n]" ;
        return result ;
    }
}
