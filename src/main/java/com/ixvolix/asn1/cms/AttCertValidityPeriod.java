/*
 * Models an ASN.1 sequence of two GeneralizedTime values, a start time and an end time, read back
 * as java.util.Date. Both object-building constructors add the slots in that order. The byte
 * constructor decodes into the defaults created by the no-argument one.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.util.Date;

/**
 * Representa la estructura AttCertValidityPeriod
 *
 * <code>AttCertValidityPeriod ::= SEQUENCE {
 *  notBeforeTime  GeneralizedTime,
 *  notAfterTime   GeneralizedTime }</code>
 *
 */
public class AttCertValidityPeriod extends ASN1Sequence {

    private ASN1GeneralizedTime notBeforeTime;
    private ASN1GeneralizedTime notAfterTime;

    public AttCertValidityPeriod() {
        super();

        notBeforeTime = new ASN1GeneralizedTime();
        this.add(notBeforeTime);

        notAfterTime = new ASN1GeneralizedTime();
        this.add(notAfterTime);
    }

    /**
     * Constructor del objeto
     *
     * @param notBefore
     * @param notAfter
     */
    public AttCertValidityPeriod(Date notBefore, Date notAfter) {
        // The dates are wrapped as given, with no check here that the start comes before the end.
        notBeforeTime = new ASN1GeneralizedTime(notBefore);
        this.add(notBeforeTime);

        notAfterTime = new ASN1GeneralizedTime(notAfter);
        this.add(notAfterTime);
    }

    public AttCertValidityPeriod(byte[] content) {
        this();
        try {
            // Any decoding failure, checked or not, is rethrown as IllegalArgumentException
            // carrying only the original message.
            ASN1Tools.derDecode(content, this);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    public Date getNotBeforeTime() {
        return notBeforeTime.getDate();
    }


    public Date getNotAfterTime() {
        return notAfterTime.getDate();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AttCertValidityPeriod)) {
            return false;
        }
        // Requires the same hash and equal parent comparison, so objects with mismatched dates
        // usually fail at the cheap hash check.
        return (obj.hashCode() == this.hashCode()) && super.equals(obj);
    }


    @Override

    public int hashCode() {
        // XOR of the two Date hashes: equal start and end times give 0, and swapping the two dates
        // gives the same value.
        return notBeforeTime.getDate().hashCode() ^ notAfterTime.getDate().hashCode();
    }


    @Override

    public String toString() {
        String ret = "\nAttCertValidityPeriod [";

        ret = ret + "\n  notBeforeTime: " + notBeforeTime.getDate().toString()
                + "\n  notAfterTime : " + notAfterTime.getDate().toString()
                + "\n]";

        return ret;
    }
}
