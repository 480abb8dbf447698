/*
 * Models a two-element ASN.1 sequence in which element 0 is an integer version and element 1 is a
 * set of X.509 certificates. The constructors fill both positions in that order. The getters read
 * them back by index with casts, so every method relies on that layout.
 */
package com.ixvolix.asn1.icao;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Set;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.x509.Certificate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CscaMasterList extends ASN1Sequence {

    public final static String OID = "2.23.136.1.1.2";

    public CscaMasterList() {
        super(2);
        // With no arguments, the version starts at 0 and the certificate set is empty.
        add(new ASN1Integer(0));
        add(new ASN1SetOf(Certificate.class));
    }

    public CscaMasterList(BigInteger version, List<Certificate> certificates) {
        super(2);
        add(new ASN1Integer(version));
        ASN1Set certs = new ASN1SetOf(Certificate.class);
        certs.addAll(certificates);
        add(certs);
    }

    public List<Certificate> getCertificates() {
        // Copies the set into a new list, so adding to or removing from the result leaves the
        // sequence unchanged.
        List<Certificate> certificateList = new ArrayList<>();
        ASN1Set certs = (ASN1Set) get(1);
        for (int i=0; i<certs.size(); i++) {
            certificateList.add((Certificate)certs.get(i));
        }
        return certificateList;
    }

    public BigInteger getVersion() {
        return ((ASN1Integer)get(0)).getBigInteger();
    }

    @Override
    public int hashCode()
    {
        // The hash is the sum of the two elements' hashes; equals compares the DER encodings, and
        // equal encodings give equal elements, so equal lists hash alike.
        return get(0).hashCode() + get(1).hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // Rejects any object that is not a CscaMasterList before deferring to the inherited
        // comparison.
        if (!(o instanceof CscaMasterList)) {
            return false;
        }

        return super.equals(o);
    }

    public String toString() {
        return "\nCscaMasterList [\n" +
                "     List version: " + getVersion() + "\n" +
                "     Certificates count: " + getCertificates().size() + "\n" +
                ']';
    }

}
